/*
 * Single callback fired when premium features become available to use.
 */
package com.evvalia.twozerotwo.com.component;

public interface OnAblePremiumListener {
    void ablePremium();
}
