/*
 * Base for screens that use their own Toolbar instead of a window action bar, with the title
 * written into a separate TextView. onCreate layers the saved theme from PrefTheme over the
 * activity theme and records it through setCurActivityTheme. The toolbar helpers must run after
 * the content view is set, and the layout must contain R.id.toolbar and R.id.tvTitle.
 */
package com.evvalia.twozerotwo.framework;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.util.ColorUtil;

public abstract class UbigNoActionBarActivity extends UbigAppCompatActivity {

    /**
     * Whether the screen shows a loading indicator. PasswordActivity turns it off.
     */
    protected boolean useLoading = true;

    /**
     * The built-in title is hidden, so tvTitle is the only visible title, and no up button is
     * shown.
     */
    protected void initTitleOnlyToolbar(String title) {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        // The action bar is only configured when setSupportActionBar produced one; its background
        // is the theme's primary color.
        ActionBar appbar = getSupportActionBar();
        if (appbar != null) {
            appbar.setDisplayHomeAsUpEnabled(false);
            appbar.setDisplayShowTitleEnabled(false);
            appbar.setBackgroundDrawable(new ColorDrawable(ColorUtil.getColorPrimary(this)));
        }
    }

    /**
     * Same as initTitleOnlyToolbar, but the up button is shown with iconResId as its drawable.
     */
    protected void initToolbarWithHomeIcon(String title, int iconResId) {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        ActionBar appbar = getSupportActionBar();
        if (appbar != null) {
            appbar.setHomeAsUpIndicator(iconResId);
            //Home 아이콘 표시
            appbar.setDisplayHomeAsUpEnabled(true);
            appbar.setDisplayShowTitleEnabled(false);
            appbar.setBackgroundDrawable(new ColorDrawable(ColorUtil.getColorPrimary(this)));
        }
    }

    /**
     * Title with iconResId as the up indicator, as initToolbarWithHomeIcon.
     */
    protected void setTitleWithIcon(String title, int iconResId) {
        initToolbarWithHomeIcon(title, iconResId);
    }

    /**
     * Title only, as initTitleOnlyToolbar.
     */
    protected void setTitleOnly(String title) {
        initTitleOnlyToolbar(title);
    }

    /**
     * Title with iconResId as the up indicator, as initToolbarWithHomeIcon.
     */
    protected void initTitleBar(String title, int iconResId) {
        initToolbarWithHomeIcon(title, iconResId);
    }

    /**
     * The super call comes first so ctx and the pin check are set up before the theme is applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, Context context) {
        super.onCreate(savedInstanceState, context);
        // Falls back to a fixed style resource when no theme has been saved.
        int curTheme =
                PrefTheme.getPreferences(context).getInt("tgosewbdqcbsbfoqktxdwoeiyku", 2131951634);
        // force=true lets the saved style override attributes already set by the manifest theme.
        getTheme().applyStyle(curTheme, true);
        // Recorded so getCurActivityTheme reports the style actually applied.
        super.setCurActivityTheme(curTheme);
    }
}
