/*
 * Price answer: a list holding one JSONObject per product price entry.
 */
package com.jetsenxsdk.callback;

import org.json.JSONObject;

import java.util.List;

public interface JetsenxPricesCallback extends JetsenxBaseCallback {
    void onAllAssetPrices(List<JSONObject> prices);
}
