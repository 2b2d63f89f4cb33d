/*
 * Lists three theme choices and opens ThemeDtActivity for the one tapped, passing its display name
 * and a numeric theme code as extras. When ThemeDtActivity returns RESULT_OK, this screen passes
 * RESULT_OK on to its own caller and closes, so both screens leave together. Any other result
 * keeps the list open for another choice.
 */
package com.evvalia.twozerotwo.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;

import com.androidquery.AQuery;

public class ThemeActivity extends UbigNoActionBarActivity {
    private Context context = this;
    private AQuery binding;

    /**
     * Registered as a field initializer so it exists before the activity starts, as the activity
     * result API requires.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == Activity.RESULT_OK){
                // Passing the result upward lets the caller react to a theme change even though it
                // never started ThemeDtActivity itself.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    });

    /*******************************************************************************
     ****** UI EVENTS
     ********************************************************************************/
    public void mOnClick(View v) {
        // -1000 marks a click that matched no row. It differs from all three codes, including -1
        // for the sky theme, so the check below opens the detail screen only for a real selection.
        // Example: tapping the crow row sets code 201 and the crow name, and both are sent as
        // extras.
        String theme_name = "";
        int theme_code = -1000;
        switch (v.getId()) {
            case R.id.theme_default_colorway_layout:
                theme_name = getString(R.string.theme_name_default_colorway);
                theme_code = 101;
                break;
            case R.id.theme_crow_colorway_layout:
                theme_name = getString(R.string.theme_name_crow_colorway);
                theme_code = 201;
                break;
            case R.id.theme_sky_colorway_layout:
                theme_name = getString(R.string.theme_name_sky_colorway);
                theme_code = -1;
                break;
        }

        if (theme_code != -1000) {
            Intent intent = new Intent();
            intent.setClass(context, ThemeDtActivity.class);
            intent.putExtra("theme_name", theme_name);
            intent.putExtra("theme_code", theme_code);
            cStartActivity(intent, resultLauncher);
        }
    }

    /*******************************************************************************
     ****** LIFECYCLE
     ********************************************************************************/
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class's two-argument overload replaces the platform onCreate call, hence the
        // suppressed lint warning.
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_theme);

        initToolbarWithHomeIcon(getString(R.string.theme_change_title), R.drawable.ic_home);

        binding = new AQuery(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This one is IMPORTANT for UP!
                finish();
                return true;
        }
        // Items other than home are handled by the base class.
        return super.onOptionsItemSelected(item);
    }
}
