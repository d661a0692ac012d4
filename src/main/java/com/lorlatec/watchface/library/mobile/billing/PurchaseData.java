package com.lorlatec.watchface.library.mobile.billing;

/**
 * Purchase read by Gson from the billing INAPP_PURCHASE_DATA.
 */
public class PurchaseData {
    /**
     * Gson leaves this null when the purchase JSON has no productId field.
     */
    private String productId;

    public String getProductId() {
        return productId;
    }
}
