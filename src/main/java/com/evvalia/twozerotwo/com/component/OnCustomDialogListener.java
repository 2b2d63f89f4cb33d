/*
 * Reports a custom dialog's result: success, or failure with an error message.
 */
package com.evvalia.twozerotwo.com.component;

public interface OnCustomDialogListener {
    void success();
    void failure(String errorMsg);
}
