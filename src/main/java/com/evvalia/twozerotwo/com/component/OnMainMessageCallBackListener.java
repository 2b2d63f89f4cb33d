/*
 * Callback that passes a MainMessageActivity mode and a Bundle back to its caller.
 */
package com.evvalia.twozerotwo.com.component;

import android.os.Bundle;

import com.evvalia.twozerotwo.MainMessageActivity;

public interface OnMainMessageCallBackListener {
    void callBack(MainMessageActivity.Mode mode, Bundle bundle);
}
