package com.welravo.lib.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One command to the API server: its "cmd" name and the values it carries, sent as one JSON
 * object. The URL is the server as the code names it, set by whoever sends the request.
 */
public class ApiRequest {

    private final String cmd;
    private final JSONObject body = new JSONObject();
    private String url;

    public ApiRequest(String cmd) {
        this.cmd = cmd;
        put("cmd", cmd);
    }

    /**
     * Adds a value (a null value leaves the key out) and returns this request.
     */
    public ApiRequest put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    public String getCmd() {
        return cmd;
    }

    public JSONObject getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
