/*
 * Read-only view over a server reply; absent fields read as false, zero or an empty string.
 */
package com.valdelix.models;

import org.json.JSONObject;

public class ServiceResult {
    private final JSONObject json;

    public ServiceResult(JSONObject json) {
        this.json = json;
    }

    public boolean isSuccess() {
        return json.optBoolean("success");
    }

    public int getErrorCode() {
        return json.optInt("errorCode");
    }

    public String getMessage() {
        return json.optString("message");
    }

    public JSONObject getData() {
        // Never null: a missing "data" object yields a fresh empty one, so callers can chain opt
        // lookups.
        JSONObject data = json.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }
}
