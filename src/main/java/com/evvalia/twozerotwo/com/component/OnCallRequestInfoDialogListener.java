/*
 * Reports whether a call request succeeded, with its type and failure message.
 */
package com.evvalia.twozerotwo.com.component;

import com.evvalia.twozerotwo.com.data.CallType;

public interface OnCallRequestInfoDialogListener {
    void success(CallType callType);
    void failure(CallType callType, String message);
}
