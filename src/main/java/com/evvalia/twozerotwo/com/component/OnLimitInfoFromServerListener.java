/*
 * Delivers server limit info (allowed flag, initialization state, limit, last call timestamp) or
 * an error.
 */
package com.evvalia.twozerotwo.com.component;

public interface OnLimitInfoFromServerListener {
    void success(boolean isAble, Boolean isInitialized , Integer limit, Long lastCalledTs);
    void failure(String errorMsg);
}
