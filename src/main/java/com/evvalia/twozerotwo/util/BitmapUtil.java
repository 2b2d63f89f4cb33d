/*
 * Loads, downsamples, resizes, rotates and saves bitmaps. Both readImageWithSampling methods
 * decode the image bounds first, derive inSampleSize from the requested size, and then decode the
 * pixels. Rotation reads orientation from EXIF for file paths or from MediaStore for content URIs,
 * then calls rotate, which recycles its input whenever it makes a new bitmap.
 * saveBitmapToFileCache writes a bitmap as a JPEG at quality 100.
 */
package com.evvalia.twozerotwo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 비트맵 유틸.
 */

public class BitmapUtil {

    /**
     * 스케일에 적용되는 수치 변환.
     */
    public static Bitmap readImageWithSampling(String path, final int requiredWidth, final int requiredHeight) {
        //inJustDecodeBounds를 true로 설정해 실제 이미지를 생성하지 않고 이미지 헤더 정보만 가져오기
        final BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, decodingOptions);

        // Integer division, so a zero requiredWidth or requiredHeight throws ArithmeticException.
        // Example: a 4000x3000 image with 1000x1000 requested gives 4 and 3, min 3, which is odd
        // and becomes 4. An image smaller than requested gives 0, which BitmapFactory treats as 1.
        int widthRatio = decodingOptions.outWidth / requiredWidth;
        int heightRatio = decodingOptions.outHeight / requiredHeight;
        int ratio = Math.min(widthRatio, heightRatio);

        //샘플링 수치 설정(홀수면 1을 더해주어 짝수로 만들어줌)
        if (ratio % 2 == 1) {
            ratio++;
        }
        CLog.d("샘플링 수치 : " + ratio);
        decodingOptions.inJustDecodeBounds = false;
        decodingOptions.inSampleSize = ratio;

        return BitmapFactory.decodeFile(path, decodingOptions);
    }

    /**
     * 갤러리 스케일에 적용되는 수치 변환.
     * @param context 컨텍스츠
     * @param photoUri 갤러리 이미지 URI
     * @param requiredWidth 원하는 바이너리 파일 가로 길이
     * @param requiredHeight 원하는 바이너리 파일 세로 길이
     */
    public static Bitmap readImageWithSamplingByGallery(Context context, Uri photoUri, final int requiredWidth, final int requiredHeight) throws FileNotFoundException {

        //inJustDecodeBounds를 true로 설정해 실제 이미지를 생성하지 않고 이미지 헤더 정보만 가져오기
        final BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inJustDecodeBounds = true;
        // The content stream is opened twice because the bounds decode consumes the first one.
        // Each stream is closed in its own finally block.
        InputStream boundsStream = context.getContentResolver().openInputStream(photoUri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, decodingOptions);
        } finally {
            closeQuietly(boundsStream);
        }

        // Same ratio rule as readImageWithSampling. Example: 3000x2000 with 500x500 requested
        // gives 6 and 4, so min 4, which is already even.
        int widthRatio = decodingOptions.outWidth / requiredWidth;
        int heightRatio = decodingOptions.outHeight / requiredHeight;
        int ratio = Math.min(widthRatio, heightRatio);

        //샘플링 수치 설정(홀수면 1을 더해주어 짝수로 만들어줌)
        if (ratio % 2 == 1) {
            ratio++;
        }
        CLog.d("샘플링 수치 : " + ratio);
        decodingOptions.inJustDecodeBounds = false;
        decodingOptions.inSampleSize = ratio;

        InputStream imageStream = context.getContentResolver().openInputStream(photoUri);
        try {
            return BitmapFactory.decodeStream(imageStream, null, decodingOptions);
        } finally {
            closeQuietly(imageStream);
        }
    }

    /**
     * Close errors are ignored so they never hide the decode result or its exception.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }



    /**
     * 비트맵 변환 작업.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int resizeValue) {
        // Fits the bitmap inside a resizeValue square and keeps its aspect ratio. Example with
        // 800: 2000x1000 scales by 0.4 to 800x400 and stops there; 1000x3000 first becomes
        // 800x2400, then scales by 1/3 to 266x800 because of int truncation.
        int imgHeight = 0;
        int imgWidth = 0;
        imgHeight = bitmap.getHeight();
        imgWidth = bitmap.getWidth();
        float widthRatio = 0;
        float heightRatio = 0;

        // width를 기준으로 사진 비율 맞추기
        if (imgWidth > resizeValue) {
            widthRatio = ((float) resizeValue / (float) imgWidth);
            imgWidth = (int) (widthRatio * imgWidth);
            imgHeight= (int) (widthRatio * imgHeight);
        }

        // height를 기준으로 사진 비율 맞추기
        if (imgHeight > resizeValue) {
            heightRatio = ((float) resizeValue / (float) imgHeight);
            imgWidth = (int) (heightRatio * imgWidth);
            imgHeight = (int) (heightRatio * imgHeight);
        }

        // This runs even when no scaling step applied, so callers always get the result of
        // createScaledBitmap.
        return Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, true);

    }

    /**
     * 주어진 각도로 이미지 회전.
     */
    public static Bitmap rotate(Bitmap bitmap, int rotateDegree) {
        // A null bitmap or a 0 degree angle returns the input unchanged.
        if(rotateDegree != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            // Rotating around the centre lets createBitmap compute new bounds, so a 90 or 270
            // degree turn swaps width and height.
            matrix.setRotate(rotateDegree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source is recycled whenever a new bitmap is made, so callers must use only
                // the returned bitmap afterwards.
                if(bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch(OutOfMemoryError ex) {
                // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
            }
        }

        return bitmap;
    }

    /**
     * 이미지의 회전 각도 값.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        // Only the three plain rotation tags map to angles. Normal, flipped, transposed and
        // unknown values all give 0.
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) { return 180; }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { return 270; }
        return 0;
    }

    /**
     * Exif 정보를 기반으로 이미지를 회전.
     */
    public static Bitmap rotateAutoBitmap(Bitmap bitmap, String filePath) {
        Bitmap rotatedBitmap = bitmap;
        try
        {
            // If the EXIF data cannot be read, the IOException is printed and the bitmap comes
            // back unrotated.
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            rotatedBitmap = rotate(bitmap, exifOrientationToDegrees(orientation));
        } catch ( IOException e)
        {
            e.printStackTrace();
        }
        return rotatedBitmap;
    }

    /**
     * 갤러리 이미지의 orientation 정보를 기반으로 이미지를 회전.
     * @param context 컨텍스츠
     * @param bitmap 갤러리하고 바로 가져온 이미지 비트맵
     * @param photoUri 갤러리 이미지 URI
     */
    public static Bitmap rotateAutoBitmapByGallery(Context context, Bitmap bitmap,  Uri photoUri ) {
        Bitmap rotatedBitmap = bitmap;
        Cursor cursor = null;
        try {

            String scheme = photoUri.getScheme();

            // Only content URIs are queried, so file URIs come back unrotated. A null scheme, a
            // null cursor or any other exception is swallowed the same way, and the input bitmap
            // is returned.
            if(scheme.equals(ContentResolver.SCHEME_CONTENT)){
                String [] proj={MediaStore.Images.ImageColumns.ORIENTATION};
                cursor = context.getContentResolver().query(photoUri, proj, null, null, null);

                if(cursor.moveToFirst()){

                    // This column already holds degrees, so it goes straight to rotate without
                    // exifOrientationToDegrees.
                    int orientation = cursor.getInt(0);
                    rotatedBitmap = rotate(bitmap, orientation);

                }
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rotatedBitmap;
    }

    /**
     * 비트맵을 JPEG 파일로 저장.
     */
    public static void saveBitmapToFileCache(Bitmap bmp, String path) {
        OutputStream out = null;
        File file = new File(path);
        try{
            // createNewFile returns false when the file already exists, and FileOutputStream then
            // overwrites it. Any failure is printed and not thrown, so callers cannot tell whether
            // the write worked.
            file.createNewFile();
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
