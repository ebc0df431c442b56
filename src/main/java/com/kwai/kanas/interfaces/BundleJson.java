/*
 * Converts a Bundle into a JSON object string, turning nested Bundles into nested objects
 * recursively and other values into their JSON form.
 */
package com.kwai.kanas.interfaces;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns event params given as a Bundle into the JSON text the log carries.
 */
final class BundleJson {
    private BundleJson() {
    }

    /**
     * Null for a null bundle; a nested Bundle becomes a nested object, other values their JSON
     * form (or their text when JSON has none).
     */
    static String toJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return toObject(bundle).toString();
    }

    private static JSONObject toObject(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            // The value is read generically, whatever type was stored under the key.
            Object value = bundle.get(key);
            try {
                if (value instanceof Bundle) {
                    // A nested Bundle recurses, so its keys become a nested object rather than its
                    // toString text.
                    json.put(key, toObject((Bundle) value));
                } else {
                    // JSONObject.wrap returns null for a value it cannot represent. In that case
                    // the value's String.valueOf text is stored instead, so the key is still kept.
                    Object wrapped = JSONObject.wrap(value);
                    json.put(key, wrapped != null ? wrapped : String.valueOf(value));
                }
            } catch (JSONException e) {
                // a value JSON refuses (NaN) is left out
            }
        }
        return json;
    }
}
