/*
 * Single-method click callback with no arguments or result.
 */
package com.evvalia.twozerotwo.com.component;

public interface OnDigitsOneStepClickListener {
    void click();
}
