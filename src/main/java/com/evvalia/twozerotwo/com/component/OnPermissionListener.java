/*
 * Callback that receives the integer code of a successful permission request.
 */
package com.evvalia.twozerotwo.com.component;

public interface OnPermissionListener{
    void successPermission(int code);
}
