/*
 * Single callback that passes back the boolean result of a system check.
 */
package com.evvalia.twozerotwo.com.component;

public interface OnCheckSystemCallBackListener {
    void callBack(boolean checkState);
}
