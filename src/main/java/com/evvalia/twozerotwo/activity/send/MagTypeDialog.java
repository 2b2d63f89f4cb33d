/*
 * Presents a screen-wide dialog for choosing between two mag options, H and A, and keeps the
 * choice as a string in shared preferences. The constructor removes the title, sets the fullscreen
 * flag, and sizes the host layout to the screen width. It then binds the views and shows the
 * stored choice as a selected and unselected icon pair. Clicking an option swaps the icons and
 * writes its letter under the preference key. Clicking the closer dismisses the dialog. Every
 * click ends with a commit of the editor.
 */
package com.evvalia.twozerotwo.activity.send;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.pref.PrefMsg;
import com.evvalia.twozerotwo.util.UbigUtil;

// Custom dialog for selecting the mag type (H, A)
public class MagTypeDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept so updateSelection and onClick can reach the preferences.
     */
    private Context context;

    private LinearLayout optionHLayout;
    private LinearLayout optionALayout;
    private LinearLayout closeLayout;

    private ImageView optionHIcon;
    private ImageView optionAIcon;

    public MagTypeDialog(Context context) {
        super(context);
        this.context = context;

        // Must run before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The content as much as the screen
        this.setContentView(R.layout.dialog_magtype);
        ((LinearLayout)this.findViewById(R.id.magTypeDialogHost)).setLayoutParams(new LinearLayout.LayoutParams(UbigUtil.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));

        // bindViews must come first, because updateSelection uses the icon fields it fills.
        bindViews();
        updateSelection();
    }

    // Bind with UI elements and their onClick listener
    private void bindViews() {
        optionHLayout = findViewById(R.id.magOptionH);
        optionALayout = findViewById(R.id.magOptionA);
        closeLayout = findViewById(R.id.magDialogCloser);

        optionHIcon = findViewById(R.id.magOptionHctrl);
        optionAIcon = findViewById(R.id.magOptionActrl);

        optionHLayout.setOnClickListener(this);
        optionALayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    // Update UI selection
    // Default is always H
    private void updateSelection() {
        // A missing key reads as "H", so a fresh install shows H selected.
        String defaultMagVal = PrefMsg.getPreferences(context).getString("gkysleahyjcnzbrszvqkisxhsam", "H");

        // The comparison is exact and case-sensitive, so a stored "h" or "A" both fall to the else
        // branch and show A selected.
        if ("H".equals(defaultMagVal)) {
            this.showSelectedIcon(optionHIcon);
            this.showUnselectedIcon(optionAIcon);
        } else {
            this.showSelectedIcon(optionAIcon);
            this.showUnselectedIcon(optionHIcon);
        }
    }

    private void showUnselectedIcon(ImageView icon) {
        icon.setImageResource(R.drawable.custom_unctrl_icon);
    }

    private void showSelectedIcon(ImageView icon) {
        icon.setImageResource(R.drawable.custom_ctrl_icon);
    }

    @Override
    public void onClick(View view) {
        int targetId = view.getId();
        // An editor is fetched on every click, including close, and committed at the end of the
        // method whichever branch ran.
        SharedPreferences.Editor editor = PrefMsg.getEditor(this.context);

        switch(targetId) {
            case R.id.magOptionH:
                showSelectedIcon(optionHIcon);
                showUnselectedIcon(optionAIcon);
                // This is the same key that updateSelection reads, so the next dialog opens with
                // this choice marked.
                editor.putString("gkysleahyjcnzbrszvqkisxhsam", "H");
                break;
            case R.id.magOptionA:
                showSelectedIcon(optionAIcon);
                showUnselectedIcon(optionHIcon);
                editor.putString("gkysleahyjcnzbrszvqkisxhsam", "A");
                break;
            // Closing writes no value, so the commit below saves nothing from this branch.
            case R.id.magDialogCloser:
                this.dismiss();
                break;
        }

        // commit writes to storage synchronously before returning.
        editor.commit();
    }
}
