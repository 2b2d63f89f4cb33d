/*
 * Full-screen variant that applies a second saved style, from PrefTheme, after the parent's
 * no-action-bar theme step.
 */
package com.evvalia.twozerotwo.framework;

import android.content.Context;
import android.os.Bundle;

import com.evvalia.twozerotwo.pref.PrefTheme;

public abstract class UbigNoActionBarFullScreenActivity extends UbigGeneralCompatActivity {

    @Override
    protected boolean applyNoActionBarTheme(Bundle savedInstanceState, Context context) {

        // The parent's result is passed through unchanged, so this override never changes whether
        // the activity must finish.
        boolean mustFinish = super.applyNoActionBarTheme(savedInstanceState, context);

        int curTheme =
                PrefTheme.getPreferences(context).getInt("qrsltsyyesjqwszygxmmutkfixh", 2131951635);
        // Applied after the parent step with force=true, so its attributes win; a fixed style
        // resource is the default when none is saved.
        getTheme().applyStyle(curTheme, true);

        return mustFinish;
    }
}
