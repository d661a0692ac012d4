package com.lorlatec.watchface.library.mobile.billing;

/**
 * Product details read by Gson from an item of the billing DETAILS_LIST.
 */
public class ProductDetails {
    private String productId;
    /**
     * Kept as the string the billing service sends and never parsed to a number.
     */
    private String price;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
