package com.eco.preferences;

import android.content.Context;

/*
 * Stand-in for the maker's ads, analytics and privacy SDK (com.eco, not served): a plain ad service
 * that lets the app run. It keeps its state in memory and sends nothing anywhere.
 */
public final class PreferenceStorage {

    public static final String CROSSPROMO_FS_ENVIRONMENT = "crosspromo_fs_environment";

    private PreferenceStorage() {
    }

    /**
     * Stores the value in the shared preferences named by the environment.
     */
    public static void putString(Context context, String environment, String key, String value) {
        context.getSharedPreferences(environment, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
