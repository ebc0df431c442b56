/*
 * Pretty-prints JSON text for logging and leaves text it can't parse unchanged.
 */
package com.kwai.allin.ad;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Formats JSON answers for the log.
 */
public class JsonUtil {

    /**
     * Indents a JSON object or array; any other text is returned as it is.
     */
    public static String formatDataFromJson(String json) {
        // null and "" come back as they are.
        if (TextUtils.isEmpty(json)) {
            return json;
        }
        String text = json.trim();
        try {
            // toString(2) indents by two spaces. A parse error is caught below, and then the
            // untrimmed input is returned.
            if (text.startsWith("{")) {
                return new JSONObject(text).toString(2);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text).toString(2);
            }
        } catch (Exception e) {
            // not JSON: logged as received
        }
        return json;
    }
}
