// Backend stand-in (the real hospital backend is not available): one request to a service method,
// with its parameters and the state it works on.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The request map the app sent (service, method and parameters) plus the store and server. */
public final class Call {

    public final String service;
    public final String method;
    public final JsonObject params;
    public final Store store;
    public final BackendServer server;

    public Call(String service, String method, JsonObject params, Store store, BackendServer server) {
        this.service = service;
        this.method = method;
        this.params = params;
        this.store = store;
        this.server = server;
    }

    /** The parameter as text, "" when missing (the app sends the text "null" for some absent values: kept as is). */
    public String str(String key) {
        return Store.str(params, key);
    }

    public String str(String key, String fallback) {
        String v = str(key);
        return v.isEmpty() ? fallback : v;
    }

    /** True when the parameter is present, not empty and not the text "null". */
    public boolean has(String key) {
        String v = str(key).trim();
        return !v.isEmpty() && !"null".equals(v);
    }

    public int intParam(String key, int fallback) {
        try {
            return Integer.parseInt(str(key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A comma separated parameter (or a JSON array) as a list of its non-empty items. */
    public List<String> list(String key) {
        List<String> out = new ArrayList<>();
        JsonElement raw = params.get(key);
        if (raw != null && raw.isJsonArray()) {
            for (JsonElement e : raw.getAsJsonArray()) {
                if (e.isJsonPrimitive() && !e.getAsString().trim().isEmpty()) {
                    out.add(e.getAsString().trim());
                }
            }
            return out;
        }
        for (String s : str(key).split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    public JsonElement raw(String key) {
        return params.get(key);
    }
}
