/*
 * Shows a fullscreen, full-width info dialog whose main_layout_me section uses the profile image
 * as its background, loaded from a URL kept in theme preferences. The constructor builds the whole
 * view. A click on the use button calls the optional OnCustomDialogClickListener and then
 * dismisses the dialog.
 */
package com.evvalia.twozerotwo.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.component.OnCustomDialogClickListener;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.androidquery.AQuery;

/**
 * Full-width dialog with a themed background and a single use button.
 */
public class BlindDateInfoDialog extends Dialog implements View.OnClickListener {

    Context                         context;
        
    TextView                        infoView, useButton;
        
    OnCustomDialogClickListener     clickListener = null;
        
    private AQuery helper;
        
    public BlindDateInfoDialog(Context context, final OnCustomDialogClickListener clickListener) {
            
        super(context);
        helper = new AQuery(context);

        this.context = context;
        this.clickListener = clickListener;

        // Window features must be requested before setContentView below, otherwise Android throws,
        // so this order has to be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.dialog_blind_date_info);

        LinearLayout mainLayout = findViewById(R.id.main_layout);
        // Sets the root layout's width to whatever UbigUtil.getScreenWidth returns and lets its
        // height wrap the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                UbigUtil.getScreenWidth(context),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(params);

        SharedPreferences prefDataBank = PrefTheme.getPreferences(this.context);
        String profileUrl = prefDataBank.getString("mpqjiclivmjhcyzlyygbutttrrh", "");
        LinearLayout mainMeLayout = findViewById(R.id.main_layout_me);
        // An empty or missing preference value falls back to the bundled default background, and
        // no network load happens.
        if("".equals(profileUrl)) {
            mainMeLayout.setBackgroundResource(R.drawable.profile_background_d);
        } else {
            // Picasso loads into an ImageView target, so the image goes into this unattached view
            // first; onSuccess then copies its drawable as the layout's background.
            final ImageView imageView = new ImageView(this.context);
            final LinearLayout layout = mainMeLayout;
            Picasso.get()
                    .load(profileUrl.trim())
                    .into(imageView, new Callback() {

                        @Override
                        public void onSuccess() {
                            UbigUtil.setBackground(layout, imageView.getDrawable());
                        }

                        // On failure nothing changes, and the layout keeps the background it
                        // already has.
                        @Override
                        public void onError(Exception e) {
                        }
                    });
        }

        infoView    = (TextView)findViewById(R.id.info_view);
        useButton   = (TextView)findViewById(R.id.dialog_bottom_btn);
        useButton.setOnClickListener(this);
    }
        
        @Override
        public void onClick(View p1) {
            
            // Ignores the click whenever UbigUtil.overlapTouch returns true, so the listener does
            // not run and the dialog stays open.
            if(UbigUtil.overlapTouch() == true) {
                return;
            }
            
            if(p1 == useButton) {
                // A null listener is allowed; the dialog still dismisses.
                if(clickListener != null) {
                    clickListener.clickUseButton();
                }
                dismiss();
            }
        }
}
