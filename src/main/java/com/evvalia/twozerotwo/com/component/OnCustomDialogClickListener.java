/*
 * Callback fired when a custom dialog's use button is clicked.
 */
package com.evvalia.twozerotwo.com.component;

public interface OnCustomDialogClickListener {
    void clickUseButton();
}
