/*
 * Parses the signed purchase JSON for its SKU and developer payload, and keeps the raw JSON for
 * toString.
 */
package com.ad.innerinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase JSON that the billing service signed.
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String originalJson;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        // A missing productId throws JSONException, which IabHelper turns into a failed query or
        // purchase.
        this.sku = o.getString("productId");
        // A missing payload reads as an empty string.
        this.developerPayload = o.optString("developerPayload");
        this.originalJson = json;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
