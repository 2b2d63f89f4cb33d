/*
 * Generic result callback carrying a success flag and an untyped result object.
 */
package com.evvalia.twozerotwo.com.component;

public interface OnSimpleResultListener {
    void result(boolean isSuccess, Object obj);
}
