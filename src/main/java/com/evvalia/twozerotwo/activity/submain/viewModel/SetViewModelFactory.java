/*
 * Tells ViewModelProvider how to build the three fragment view models, each of which takes the
 * Application given to this factory. create tests the requested class against each model in turn
 * and returns a new instance of the first match; any other class gets null.
 */
package com.evvalia.twozerotwo.activity.submain.viewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SetViewModelFactory implements ViewModelProvider.Factory {

    private Application application;

    public SetViewModelFactory(Application application) {
        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(MegaphoneFragmentViewModel.class)) {
            return (T) new MegaphoneFragmentViewModel(application);
        }
        if (modelClass.isAssignableFrom(UserListFragmentViewModel.class)) {
            return (T) new UserListFragmentViewModel(application);
        }
        if (modelClass.isAssignableFrom(FunctionFragmentViewModel.class)) {
            return (T) new FunctionFragmentViewModel(application);
        }
        return null;
    }
}
