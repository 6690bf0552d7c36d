package com.eco.framework;

import com.eco.rxbase.Wrapper;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the maker's ads, analytics and privacy SDK (com.eco, not served): a plain ad service
 * that lets the app run. It keeps its state in memory and sends nothing anywhere.
 */
public final class Framework {

    private static JSONObject config;

    private Framework() {
    }

    /**
     * Keeps the application's configuration; the integrations need nothing more from this stand-in.
     */
    public static void init(String appJson, Class<? extends Wrapper>[] integrations) {
        try {
            config = new JSONObject(appJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Framework configuration is not JSON", e);
        }
    }

    /**
     * Null until init has run.
     */
    public static JSONObject getConfig() {
        return config;
    }
}
