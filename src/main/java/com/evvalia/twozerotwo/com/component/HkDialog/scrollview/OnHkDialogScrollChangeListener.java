/*
 * Callback that receives the scrolled view together with its new and previous scroll offsets.
 */
package com.evvalia.twozerotwo.com.component.HkDialog.scrollview;

import android.view.View;

public interface OnHkDialogScrollChangeListener {

    public void onScrollChanged (View v, int l, int t, int oldl, int oldt);
}
