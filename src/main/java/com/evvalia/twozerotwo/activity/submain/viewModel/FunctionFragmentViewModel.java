/*
 * Keeps a single JSONArray for a fragment across configuration changes; getJa returns null until
 * setJa stores one, and the stored Application is not read here.
 */
package com.evvalia.twozerotwo.activity.submain.viewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import org.json.JSONArray;

public class FunctionFragmentViewModel extends ViewModel {

    private Application application;

    private JSONArray jsonArray = null;
    
    public FunctionFragmentViewModel(Application application) {
        this.application = application;
    }

    public JSONArray getJa() {
        return jsonArray;
    }

    public void setJa(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }
}
