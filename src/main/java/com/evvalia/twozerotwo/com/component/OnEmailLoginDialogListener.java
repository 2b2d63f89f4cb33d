/*
 * Callback that receives the email and password entered for login.
 */
package com.evvalia.twozerotwo.com.component;

public interface OnEmailLoginDialogListener {
    void login(String email, String password);
}
