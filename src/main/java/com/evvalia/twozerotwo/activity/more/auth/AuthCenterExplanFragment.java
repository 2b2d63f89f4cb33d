/*
 * Shows one explanation image, whose address is passed to newInstance and kept in imageId, with an
 * overlay that reports loading and failure. newInstance sets the field directly rather than
 * through arguments, and onSaveInstanceState and onCreate carry the address across fragment
 * recreation. onCreateView starts the load through AQuery and again through Picasso into the same
 * ImageView. The Picasso callback hides the overlay on success, or on error shows a red failure
 * message while R.drawable.testbanner is displayed instead.
 */
package com.evvalia.twozerotwo.activity.more.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.squareup.picasso.Callback;

import com.androidquery.AQuery;

public class AuthCenterExplanFragment extends Fragment {

    private View rootView;
    private Context context;
    private AQuery appHelper;
    private ImageView imageView;

    private String imageId = "";

    /**
     * Drops the view's drawable so the fragment no longer holds the loaded image once its view is
     * torn down.
     */
    private static void clearImage(ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    public static AuthCenterExplanFragment newInstance(String imageHost) {
        AuthCenterExplanFragment f = new AuthCenterExplanFragment();
        f.imageId = imageHost;
        return f;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the address saved under the same key that onSaveInstanceState writes.
        if (savedInstanceState != null && savedInstanceState.containsKey("OAuthCenterExplanFragment:mImageID")) {
            imageId = savedInstanceState.getString("OAuthCenterExplanFragment:mImageID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auth_center_explan, container, false);
        context = getActivity();
        appHelper = new AQuery(getActivity(), rootView);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.loading);
        imageView = (ImageView) rootView.findViewById(R.id.sync_banner);

        appHelper.progress(progressBar)
                .id(imageView)
                .image(imageId, true, false);

        // The overlay starts visible with a loading message and progress indicator until the
        // Picasso callback changes it.
        appHelper.id(R.id.l_nsfw_error).visible();

        appHelper.id(R.id.l_nsfw_error_txt)
                .text("Image Loading...").textColor(UbigUtil.getColor(context, R.color.itemwhite));

        appHelper.id(R.id.l_nsfw_progress).visible();

        PicassoUtil.getPicassoForOtherHosts(context).load(imageId).error(R.drawable.testbanner).into(appHelper.id(R.id.sync_banner).getImageView(), new Callback() {
            @Override
            public void onSuccess() {
                appHelper.id(R.id.l_nsfw_error).gone();
            }

            @Override
            public void onError(Exception e) {
                appHelper.id(R.id.l_nsfw_error).visible();
                appHelper.id(R.id.l_nsfw_error_txt)
                        .text("Image loading failed!")
                        .textColor(UbigUtil.getColor(context, R.color.red));

                appHelper.id(R.id.l_nsfw_progress).gone();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        clearImage(imageView);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("OAuthCenterExplanFragment:mImageID", imageId);
    }
}
