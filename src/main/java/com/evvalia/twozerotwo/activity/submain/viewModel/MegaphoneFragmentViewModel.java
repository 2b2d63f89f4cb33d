/*
 * Stores two independent JSONArrays for a fragment so they survive configuration changes, one
 * behind the MegaphoneRecom accessors and one behind the PreMegaphone accessors. Each getter
 * returns null until its own setter has run, and each setter just replaces the held reference.
 */
package com.evvalia.twozerotwo.activity.submain.viewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import org.json.JSONArray;

public class MegaphoneFragmentViewModel extends ViewModel {

    private Application application;

    private JSONArray megaphoneRecomJsonArray = null;
    private JSONArray preMegaphoneJsonArray = null;

    public MegaphoneFragmentViewModel(Application application) {
        this.application = application;
    }

    public JSONArray getMegaphoneRecomJa() {
        return megaphoneRecomJsonArray;
    }

    public JSONArray getPreMegaphoneJa() {
        return preMegaphoneJsonArray;
    }

    public void setMegaphoneRecomJa(JSONArray megaphoneRecomJsonArray) {
        this.megaphoneRecomJsonArray = megaphoneRecomJsonArray;
    }

    public void setPreMegaphoneJa(JSONArray preMegaphoneJsonArray) {
        this.preMegaphoneJsonArray = preMegaphoneJsonArray;
    }
}
