/*
 * Stand-in for Google Play's billing service behind IInAppBillingService: it answers unpaid.
 * It offers one product, example.smartscreen.pro, owns nothing, and its buy intent opens a
 * purchase screen that nothing answers. Only setOwned (a test's call) marks a product owned;
 * then getPurchases lists it and getBuyIntent answers 7 (already owned) with no BUY_INTENT.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
    public static final String PRODUCT_ID = "example.smartscreen.pro";
    public static final String PRICE = "$1.99";
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final Context context;
    private final Set<String> owned = new LinkedHashSet<String>();

    public StandInBillingService(Context context) {
        this.context = context;
    }

    /** Test hook: marks the product as bought. */
    public void setOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        // The type and continuationToken arguments are ignored in this stub, so every owned
        // product is listed in one page, whereas Play filters by type and can split the list into
        // pages.
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String sku : owned) {
            skus.add(sku);
            data.add("{\"packageName\":" + JSONObject.quote(packageName)
                    + ",\"productId\":" + JSONObject.quote(sku)
                    + ",\"purchaseState\":0}");
            // Each purchase gets an empty signature here, while Play signs each purchase data
            // string.
            signatures.add("");
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
        return result;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> asked = skusBundle == null ? null
                : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (asked != null && asked.contains(PRODUCT_ID)) {
            details.add("{\"productId\":" + JSONObject.quote(PRODUCT_ID)
                    + ",\"type\":\"inapp\",\"price\":" + JSONObject.quote(PRICE) + "}");
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        if (owned.contains(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        } else {
            Intent purchase = new Intent(PURCHASE_ACTION).putExtra("productId", sku);
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, 0));
        }
        return result;
    }
}
