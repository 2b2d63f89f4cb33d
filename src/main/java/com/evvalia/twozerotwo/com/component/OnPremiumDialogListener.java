/*
 * Callbacks for a premium dialog's use button and for its dismissal, noting whether it was
 * canceled.
 */
package com.evvalia.twozerotwo.com.component;

public interface OnPremiumDialogListener {
    void clickUseButton();
    void dismiss(boolean isCanceled);
}
