/*
 * Holds a purchase request and renders it as a JSON object with keys ver, time, uid and sku.
 */
package com.belvinix.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseOrder {
    public int version;
    public int time;
    public int uid;
    public String sku;

    @Override
    public String toString() {

        try {
            JSONObject json = new JSONObject();
            json.put("ver", version);
            json.put("time", time);
            json.put("uid", uid);
            json.put("sku", sku);
            return json.toString();

        } catch (JSONException j) {
            // Callers get an empty string instead of an exception if building the JSON fails.
            return "";
        }
    }
}
