package com.evvalia.twozerotwo.com.component;

/**
 * Reports a billing outcome: the SKU and purchase token on success.
 */
public interface OnBillingResultListener {
    void success(String sku, String purchaseToken);
    void failure();
}
