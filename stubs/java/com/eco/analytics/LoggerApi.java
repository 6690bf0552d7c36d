package com.eco.analytics;

import android.util.Log;

/*
 * Stand-in for the maker's ads, analytics and privacy SDK (com.eco, not served): a plain ad service
 * that lets the app run. It keeps its state in memory and sends nothing anywhere.
 */
public class LoggerApi {

    /**
     * Writes the event to the log under the tag "Analytic" in place of the analytics server.
     */
    public void logEvent(String event) {
        Log.i("Analytic", event);
    }
}
