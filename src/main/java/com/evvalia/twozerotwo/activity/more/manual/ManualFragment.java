/*
 * Shows one manual image in a fragment, loading its URL with Picasso behind a loading overlay.
 * newInstance stores the URL directly on the field. onSaveInstanceState writes it under a fixed
 * key, and onCreate reads it back, so a system-recreated fragment keeps its URL. onCreateView
 * shows the overlay in its loading state and starts the load. The callbacks either hide the
 * overlay or switch it to a failure message. onDestroyView clears the drawable.
 */
package com.evvalia.twozerotwo.activity.more.manual;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.squareup.picasso.Callback;

import com.androidquery.AQuery;

public class ManualFragment extends Fragment {
    private Context hostContext;
    private AQuery helper;
    private View rootView;

    private ImageView imageView;

    /**
     * Stays empty until newInstance or restored state sets it.
     */
    private String imageUrl = "";

    public ManualFragment() {
        // Required empty public constructor
    }

    /**
     * The URL is put on the field rather than in the arguments bundle, so after recreation it
     * survives only through onSaveInstanceState.
     */
    public static ManualFragment newInstance(String url) {
        ManualFragment fragment = new ManualFragment();
        fragment.imageUrl = url;

        return fragment;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written in onSaveInstanceState; when it is absent, the
        // current value is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey("ManualFragment:mImageID")) {
            this.imageUrl = savedInstanceState.getString("ManualFragment:mImageID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_manual, container, false);
        hostContext = getActivity();

        // Progress Bar on Loading - Start
        helper = new AQuery(getActivity(), rootView);
        // The overlay starts visible, with grey loading text and the progress bar shown, until a
        // load callback changes it.
        helper.id(R.id.onLoadingProgressBg).visible();
        helper.id(R.id.loadErrMsgTxt).text("Image Loading...").textColor(UbigUtil.getColor(hostContext, R.color.uGray));
        helper.id(R.id.loadingProgressBar).visible();

        imageView = (ImageView) rootView.findViewById(R.id.imgManual);

        PicassoUtil.getPicassoForOtherHosts(hostContext)
            .load(imageUrl)
            .error(R.drawable.default_product_image)
            .into(imageView, new Callback() {

                @Override
                public void onError(Exception e) {
                    // On failure the overlay stays up with blue failure text and no progress bar,
                    // while Picasso puts the error drawable into the image view.
                    helper.id(R.id.onLoadingProgressBg).visible();
                    helper.id(R.id.loadErrMsgTxt).text("Image loading failed!").textColor(UbigUtil.getColor(hostContext, R.color.uBlue));
                    helper.id(R.id.loadingProgressBar).gone();
                }

                @Override
                public void onSuccess() {
                    helper.id(R.id.onLoadingProgressBg).gone();
                }
            });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the drawable when the view is torn down drops the image view's hold on the
        // loaded image.
        clearImage(imageView);
        super.onDestroyView();
    }

    private static void clearImage(ImageView iv) {
        // Expects a non-null view; imageView is assigned in onCreateView, which runs before
        // onDestroyView.
        iv.setImageDrawable(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ManualFragment:mImageID", imageUrl);
    }
}
