/*
 * Delivers rejoin limit info from the server (allowed flag, limit, last call timestamp) or an
 * error message.
 */
package com.evvalia.twozerotwo.com.component;

public interface OnReJoinLimitInfoFromServerListener {
    void success(boolean isAble, Integer limit, Long lastCalledTs);
    void failure(String errorMsg);
}
