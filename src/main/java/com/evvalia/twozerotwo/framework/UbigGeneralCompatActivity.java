package com.evvalia.twozerotwo.framework;

import android.content.Context;
import android.os.Bundle;

import com.evvalia.twozerotwo.pref.PrefTheme;

/**
 * Base of the screens that set themselves up through applyNoActionBarTheme instead of
 * onCreate(Bundle, Context).
 */
public abstract class UbigGeneralCompatActivity extends UbigAppCompatActivity {

    /**
     * Does the base onCreate work (super.onCreate, ctx, the PIN check reset) and then applies the
     * stored no-action-bar style, as UbigNoActionBarActivity does. Returns true to go on, and false
     * when the activity is already finishing, in which case the caller must finish().
     */
    protected boolean applyNoActionBarTheme(Bundle savedInstanceState, Context context) {
        onCreate(savedInstanceState, context);

        int curTheme =
                PrefTheme.getPreferences(context).getInt("tgosewbdqcbsbfoqktxdwoeiyku", 2131951634);
        getTheme().applyStyle(curTheme, true);
        setCurActivityTheme(curTheme);

        return !isFinishing();
    }
}
