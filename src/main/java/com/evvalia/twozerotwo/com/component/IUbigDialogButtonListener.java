/*
 * Callback for a dialog's positive and cancel button presses.
 */
package com.evvalia.twozerotwo.com.component;

public interface IUbigDialogButtonListener {
    void clickPositiveButton();

    void clickCancelButton();
}
