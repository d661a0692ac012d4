package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's in-app billing service, answering as for a user who has paid for
 * nothing: details for every SKU asked for, no purchases unless a test marks a SKU bought, and no
 * way to buy (getBuyIntent throws RemoteException).
 */
public class BillingStandIn extends IInAppBillingService.Stub {

    /*________________CONSTANTS_______________*/
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final double PRICE = 0.99;

    /*_______________FIELDS______________*/
    /**
     * Purchase time of each SKU marked bought, in the order marked.
     */
    private final LinkedHashMap<String, Long> mBoughtSkus = new LinkedHashMap<>();

    /*__________STATIC METHODS_____________*/
    private static String toJson(final Object... keysAndValues) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(map).toString();
    }

    /*_______________PUBLIC METHODS________________*/
    @Override public Bundle getBuyIntent(final int apiVersion, final String packageName, final String sku,
                                         final String type, final String developerPayload) throws RemoteException {
        throw new RemoteException("Buying is not possible here");
    }

    @Override public synchronized Bundle getPurchases(final int apiVersion, final String packageName,
                                                      final String type, final String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Every marked SKU is listed whatever the type, all in one page; continuationToken is
        // ignored.
        for (Map.Entry<String, Long> entry : mBoughtSkus.entrySet()) {
            String sku = entry.getKey();
            long purchaseTime = entry.getValue();
            skus.add(sku);
            purchases.add(toJson("packageName", packageName, "productId", sku, "purchaseTime", purchaseTime,
                    "purchaseState", 0,
                    "purchaseToken", UUID.nameUUIDFromBytes((sku + purchaseTime).getBytes()).toString()));
            // Nothing here holds the store's key, so purchases go unsigned.
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override public Bundle getSkuDetails(final int apiVersion, final String packageName, final String type,
                                          final Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            // Only productId, type and one shared price are given; the store also sends
            // price_amount_micros, price_currency_code, title and description.
            details.add(toJson("productId", sku, "type", type,
                    "price", NumberFormat.getCurrencyInstance().format(PRICE)));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /**
     * Test side: records a purchase of sku, which getPurchases reports from then on.
     */
    public synchronized void markBought(final String sku) {
        mBoughtSkus.put(sku, System.currentTimeMillis());
    }
}
