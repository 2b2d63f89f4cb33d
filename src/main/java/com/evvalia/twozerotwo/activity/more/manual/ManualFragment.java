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

import viewhelper.AppHelper;

public class ManualFragment extends Fragment {
    private Context hostContext;
    private AppHelper helper;
    private View rootView;

    private ImageView imageView;

    private String imageUrl = "";

    public ManualFragment() {
        // Required empty public constructor
    }

    public static ManualFragment newInstance(String url) {
        ManualFragment fragment = new ManualFragment();
        fragment.imageUrl = url;

        return fragment;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("ManualFragment:mImageID")) {
            this.imageUrl = savedInstanceState.getString("ManualFragment:mImageID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_manual, container, false);
        hostContext = getActivity();

        // Progress Bar on Loading - Start
        helper = new AppHelper(getActivity(), rootView);
        helper.find(R.id.onLoadingProgressBg).show();
        helper.find(R.id.loadErrMsgTxt).setText("Image Loading...").setTextColor(UbigUtil.getColor(hostContext, R.color.uGray));
        helper.find(R.id.loadingProgressBar).show();

        imageView = (ImageView) rootView.findViewById(R.id.imgManual);

        PicassoUtil.getPicassoForNonVerifier(hostContext)
            .load(imageUrl)
            .error(R.drawable.default_product_image)
            .into(imageView, new Callback() {

                @Override
                public void onError(Exception e) {
                    helper.find(R.id.onLoadingProgressBg).show();
                    helper.find(R.id.loadErrMsgTxt).setText("Image loading failed!").setTextColor(UbigUtil.getColor(hostContext, R.color.uBlue));
                    helper.find(R.id.loadingProgressBar).hide();
                }

                @Override
                public void onSuccess() {
                    helper.find(R.id.onLoadingProgressBg).hide();
                }
            });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        clearImage(imageView);
        super.onDestroyView();
    }

    private static void clearImage(ImageView iv) {
        iv.setImageDrawable(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ManualFragment:mImageID", imageUrl);
    }
}
