package com.evvalia.twozerotwo.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.framework.UbigAppCompatActivity;

/**
 * Activity 에서 ColorPrimary 를 가져옴.
 * Example : int colorPrimary = ColorUtil.getColorPrimary(getActivity());
 */

public class ColorUtil {
    /**
     * 액티비티로 부터 ColorPrimary Id 를 가져옴.
     *
     * Example : int colorPrimary = ColorUtil.getColorPrimary(getActivity());
     * @param activity 액티비티
     * @return ColorPrimary id 를 반환, 실패시 -1
     */
    public static int getColorPrimary(Activity activity){
        int colorId = -1;
        // Only activities of this base class report their current theme. Any other activity gets
        // -1 without the application being touched.
        if (activity instanceof UbigAppCompatActivity) {
            int curActivityTheme = ((UbigAppCompatActivity) activity).getCurActivityTheme();
            // Assumes the application object is an ApplicationClass; anything else throws
            // ClassCastException here.
            colorId = ((ApplicationClass) activity.getApplication()).getColorPrimaryId(activity, curActivityTheme);
        }
        return colorId;
    }

    /**
     * 테마 id 로 ColorPrimary 색상 값을 가져옴.
     *
     * @param context 컨텍스트
     * @param styleId 테마 id
     * @return ColorPrimary 색상 값
     */
    public static int getColorPrimaryByThemeId(Context context, int styleId){
        int colorResource = R.color.colorPrimary;
        // Only -1, 101 and 201 are mapped. Every other value keeps the base colorPrimary, which is
        // the same result as -1.
        switch (styleId){
            case -1:
                colorResource = R.color.colorPrimary;
                break;
            case 101:
                colorResource = R.color.colorPrimary101;
                break;
            case 201:
                colorResource = R.color.colorPrimary201;
                break;
        }

        return UbigUtil.getColor(context, colorResource);
    }


    /**
     * 액티비티 테마로부터 ColorPrimary 색상 값을 가져옴.
     *
     * @param cn 컨텍스트
     * @param activityThemeResourceId Activity 의 테마 Resource Id
     * @return ColorPrimary 색상 값
     */
    public static int getColorPrimaryByActivityThemeResourceId(Context cn, int activityThemeResourceId){
        TypedArray typedArray = cn.getTheme().obtainStyledAttributes(activityThemeResourceId, new int[]{R.attr.colorPrimary});
        // Yields 0 when the style lacks the attribute or holds a literal color instead of a color
        // reference. That 0 is then passed on as the color resource.
        int color = typedArray.getResourceId(0, 0);
        // Recycled after the read and before returning, since a TypedArray must not be read once
        // recycled.
        typedArray.recycle();
        return UbigUtil.getColor(cn, color);
    }




    /**
     * 액티비티로 부터 ColorPrimaryDark Id 를 가져옴.
     *
     * Example : int colorPrimaryDark = ColorUtil.getColorPrimaryDark(getActivity());
     * @param activity 액티비티
     * @return ColorPrimaryDark id 를 반환, 실패시 -1
     */
    public static int getColorPrimaryDark(Activity activity){
        int colorId = -1;
        // Same rule as getColorPrimary: -1 unless the activity is a UbigAppCompatActivity.
        if (activity instanceof UbigAppCompatActivity) {
            int curActivityTheme = ((UbigAppCompatActivity) activity).getCurActivityTheme();
            colorId = ((ApplicationClass) activity.getApplication()).getColorPrimaryDarkId(activity, curActivityTheme);
        }
        return colorId;
    }
    /**
     * 테마 id 로 ColorPrimaryDark 색상 값을 가져옴.
     *
     * @param cn 컨텍스트
     * @param styleId 테마 id
     * @return ColorPrimaryDark 색상 값
     */
    public static int getColorPrimaryDarkByThemeId(Context cn, int styleId){
        int colorResource = R.color.colorPrimaryDark;
        // Unmapped ids keep the base colorPrimaryDark, exactly as -1 does.
        switch (styleId){
            case -1:
                colorResource = R.color.colorPrimaryDark;
                break;
            case 101:
                colorResource = R.color.colorPrimaryDark101;
                break;
            case 201:
                colorResource = R.color.colorPrimaryDark201;
                break;
        }

        return UbigUtil.getColor(cn, colorResource);
    }
    /**
     * 액티비티 테마로부터 ColorPrimaryDark 색상 값을 가져옴.
     *
     * Example : int colorPrimaryDark = ColorUtil.getColorPrimaryDarkByActivityThemeResourceId(getActivity(), R.style.AppTheme101);
     * @param cn 컨텍스트
     * @param activityThemeResourceId Activity 의 테마 Resource Id
     * @return ColorPrimaryDark 색상 값
     */
    public static int getColorPrimaryDarkByActivityThemeResourceId(Context cn, int activityThemeResourceId){
        TypedArray typedArray = cn.getTheme().obtainStyledAttributes(activityThemeResourceId, new int[]{R.attr.colorPrimaryDark});
        // 0 when the style has no colorPrimaryDark reference.
        int color = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return UbigUtil.getColor(cn, color);
    }




    /**
     * 액티비티로 부터 ColorAccent Id 를 가져옴.
     *
     * Example : int colorAccent = ColorUtil.getColorAccent(getActivity());
     * @param activity 액티비티
     * @return ColorAccent id 를 반환, 실패시 -1
     */
    public static int getColorAccent(Activity activity){
        int colorId = -1;
        // Same rule as getColorPrimary: -1 unless the activity is a UbigAppCompatActivity.
        if (activity instanceof UbigAppCompatActivity) {
            int curActivityTheme = ((UbigAppCompatActivity) activity).getCurActivityTheme();
            colorId = ((ApplicationClass) activity.getApplication()).getColorAccentId(activity, curActivityTheme);
        }
        return colorId;
    }
    /**
     * 테마 id 로 ColorAccent 색상 값을 가져옴.
     *
     * @param cn 컨텍스트
     * @param styleId 테마 id
     * @return ColorAccent 색상 값
     */
    public static int getColorAccentByThemeId(Context cn, int styleId){
        int colorResource = R.color.colorAccent;
        // Unmapped ids keep the base colorAccent, exactly as -1 does.
        switch (styleId){
            case -1:
                colorResource = R.color.colorAccent;
                break;
            case 101:
                colorResource = R.color.colorAccent101;
                break;
            case 201:
                colorResource = R.color.colorAccent201;
                break;
        }

        return UbigUtil.getColor(cn, colorResource);
    }
    /**
     * 액티비티 테마로부터 ColorAccent 색상 값을 가져옴.
     *
     * Example : int colorAccent = ColorUtil.getColorAccentByActivityThemeResourceId(getActivity(), R.style.AppTheme101);
     * @param cn 컨텍스트
     * @param activityThemeResourceId Activity 의 테마 Resource Id
     * @return ColorAccent 색상 값
     */
    public static int getColorAccentByActivityThemeResourceId(Context cn, int activityThemeResourceId){
        TypedArray typedArray = cn.getTheme().obtainStyledAttributes(activityThemeResourceId, new int[]{R.attr.colorAccent});
        // 0 when the style has no colorAccent reference.
        int color = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return UbigUtil.getColor(cn, color);
    }
}
