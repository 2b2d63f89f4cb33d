/*
 * Builds the settings menu screen in onCreateView. It sets the activity title, shows the stored
 * profile image or a placeholder, and sets the version text. It then shows or hides the premium
 * panel and the auth-function icon from application state.
 */
package com.evvalia.twozerotwo.activity.submain;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.SubMainActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;

import com.androidquery.AQuery;

public class MenuFragment extends Fragment {

    private SubMainActivity subMainActivity = null;
    private ViewGroup rootView;
    private AQuery viewBinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_menu, container, false);

    subMainActivity = (SubMainActivity) getActivity();
    viewBinder = new AQuery(getActivity(), rootView);

        // Title
        subMainActivity.setTitleText(getString(R.string.menu_msg_setting));

        String sProfileUrl = PrefTheme.getPreferences(getActivity()).getString("mpqjiclivmjhcyzlyygbutttrrh", "");
        ImageView ivCurrentUserProfile = (ImageView) rootView.findViewById(R.id.ivCurrentUserProfile);
        // An empty stored URL, which is also the default when nothing is stored, shows the
        // placeholder; otherwise Picasso loads the URL into the view.
        if("".equals(sProfileUrl)) {
            ivCurrentUserProfile.setImageResource(R.drawable.ico_rotected_img);
        } else {
            PicassoUtil.getPicassoForOtherHosts(getActivity()).load(sProfileUrl).into(ivCurrentUserProfile);
        }

        (viewBinder.id(R.id.tv_menu_ver)).text(getString(R.string.menu_ver));

        ApplicationClass app = (ApplicationClass)getActivity().getApplication();
        // The premium panel and the icon below are shown or set gone, taking no space, from flags
        // read each time the view is built.
        if(app.isPremium()) {
            (viewBinder.id(R.id.llPremium)).visible();
        } else {
            (viewBinder.id(R.id.llPremium)).gone();
        }

        if(ApplicationClass.getInstance().isActiveAuthFunction()) {
            (viewBinder.id(R.id.iv_ic_real_viewer_menu)).visible();
        } else {
            (viewBinder.id(R.id.iv_ic_real_viewer_menu)).gone();
        }

    return rootView;
    }
}
