package com.eco.analytics;

import com.eco.framework.Framework;

/*
 * Stand-in for the maker's ads, analytics and privacy SDK (com.eco, not served): a plain ad service
 * that lets the app run. It keeps its state in memory and sends nothing anywhere.
 */
public final class Analytic {

    private static final LoggerApi loggerApi = new LoggerApi();

    private Analytic() {
    }

    /**
     * Null until Framework.init has run.
     */
    public static LoggerApi getLoggerApi() {
        return Framework.getConfig() == null ? null : loggerApi;
    }
}
