/*
 * Read-only view over the server's app info JSON; missing keys yield an empty string or false
 * rather than an exception, so an empty object gives blank values.
 */
package com.valdelix.models;

import org.json.JSONObject;

public class AppInfo {
    private final JSONObject json;

    public AppInfo(JSONObject json) {
        this.json = json;
    }

    public String getVersion() {
        return json.optString("version");
    }

    public boolean isForceUpdate() {
        return json.optBoolean("forceUpdate");
    }

    public String getWebsite() {
        return json.optString("website");
    }

    public String getDownloadUrl() {
        return json.optString("downloadUrl");
    }
}
