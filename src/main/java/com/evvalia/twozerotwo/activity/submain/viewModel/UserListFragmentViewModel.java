/*
 * Retains a JSONArray and a latitude/longitude pair for a fragment across configuration changes.
 * The array starts null and both coordinates start at -1 until their setters run; each setter
 * replaces the held value.
 */
package com.evvalia.twozerotwo.activity.submain.viewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import org.json.JSONArray;

public class UserListFragmentViewModel extends ViewModel {

    private Application application;

    private JSONArray jsonArray = null;
    private double lat = -1, lon = -1;

    public UserListFragmentViewModel(Application application) {
        this.application = application;
    }

    public JSONArray getJa() {
        return jsonArray;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setJa(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
