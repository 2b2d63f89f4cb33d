/*
 * Shows a title-less dialog, flagged full screen, with a single message and a confirm button. The
 * setup matches the premium dialog: the content is stretched to the screen width. The background
 * comes from the image URL stored in theme preferences, or from a bundled gradient when that URL
 * is empty. The message is joined from three string resources with a phone number in the middle.
 * The confirm button notifies the listener and closes the dialog.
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
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.squareup.picasso.Callback;

import com.androidquery.AQuery;

public class SafeExchangePhoneNoRequestInfoDialog extends Dialog implements View.OnClickListener {
    private AQuery prefStorage;

    Dialog selfDialog = this;
    Context context;

    OnCustomDialogClickListener clickListener = null;

    TextView messageText = null;
    TextView confirmButton = null;

    public SafeExchangePhoneNoRequestInfoDialog(Context context, OnCustomDialogClickListener clickListener) {
        super(context);
        prefStorage = new AQuery(context);
        this.context = context;
        this.clickListener = clickListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_safe_exchange_phone_no_info);

        // ダーイ図の廣さ調整
        // Alert window サイズ調整
        LinearLayout coreLayout = (LinearLayout) findViewById(R.id.coreLayout);
        // The width is fixed to the screen width reported by UbigUtil, and the height wraps its
        // content.
        coreLayout.setLayoutParams(
                new LinearLayout.LayoutParams(UbigUtil.getScreenWidth(context),
                        LinearLayout.LayoutParams.WRAP_CONTENT)
        );

        SharedPreferences preferences = PrefTheme.getPreferences(this.context);

        final LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.alertBackgroundImgLayout);
        String imgUrl = preferences.getString("mpqjiclivmjhcyzlyygbutttrrh", "");

        // An empty URL, which is the default for an absent key, selects the bundled drawable. A
        // failed image load leaves the background unchanged because onError does nothing.
        if ("".equals(imgUrl)) {
            backgroundLayout.setBackgroundResource(R.drawable.lnr_white_gradation_bg_r05);
        } else {
            final ImageView imageView = new ImageView(this.context);
            PicassoUtil.getPicassoForOtherHosts(imageView.getContext())
                    .load(imgUrl.trim())
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            UbigUtil.setBackground(backgroundLayout, imageView.getDrawable());
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }

        // The message and the confirm button reuse the layout ids title and useButton.
        messageText = (TextView) findViewById(R.id.title);
        confirmButton = (TextView) findViewById(R.id.useButton);
        // The listener is attached at construction, so the button responds as soon as the dialog
        // shows.
        confirmButton.setOnClickListener(this);

        String phoneNumber = this.context.getString(2131886215);

        // Concatenates three parts with no separators: the first resource formatted with one
        // argument, then the phone number resource, then the closing resource.
        String message = this.context.getString(2131886214, this.context.getString(2131886330)) +
                phoneNumber +
                this.context.getString(2131886216);

        messageText.setText(message);
    }

    @Override
    public void onClick(View v) {
        // Taps filtered by UbigUtil.overlapTouch are ignored. Otherwise the listener, if there is
        // one, runs before dismiss.
        if (UbigUtil.overlapTouch())
            return;

        if (v == confirmButton) {
            if (clickListener != null) {
                clickListener.clickUseButton();
            }
            dismiss();
        }
    }
}
