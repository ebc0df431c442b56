/*
 * Holds a JSON object with a token and an integer version. Only the version can change after
 * construction, and getJson returns the stored object itself.
 */
package com.kuaishou.dfp.core.payload;

import org.json.JSONObject;

public class EnvPayload {
    private JSONObject json;
    private String token;
    private int version;

    public EnvPayload(JSONObject json, String token, int version) {
        this.json = json;
        this.token = token;
        this.version = version;
    }

    public JSONObject getJson() {
        return this.json;
    }

    public String getToken() {
        return this.token;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
