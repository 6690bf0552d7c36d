/*
 * Lazily created holder for a SharedPreferences object that stores two flags, trial and purchased;
 * setSharedPreferences must be called before either setter.
 */
package com.fendaro.voicetuner.data.storage.preferences;

import static com.fendaro.voicetuner.constants.Constants.PREF_KEY;
import static com.fendaro.voicetuner.constants.Constants.PURCHASED_KEY;

import android.content.SharedPreferences;

public class PreferencesHelper {
    private SharedPreferences sharedPreferences;
    private static PreferencesHelper instance;

    public static PreferencesHelper getInstance() {
        if (instance == null) {
            instance = new PreferencesHelper();
        }
        return instance;
    }

    public void setSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public boolean isTrial() {
        boolean isTrial = false;
        // Before setSharedPreferences runs, the lookup throws and the catch keeps the default, so
        // this reports false.
        try {
            isTrial = sharedPreferences.getBoolean(PREF_KEY, false);
        } catch (Exception e) {
            // Do nothing
        }
        return isTrial;
    }

    /**
     * Only ever writes true; no method here clears the trial flag. apply saves in the background,
     * though the in-memory value reads back at once.
     */
    public void setTrial() {
        SharedPreferences.Editor editorPrefs = sharedPreferences.edit();
        editorPrefs.putBoolean(PREF_KEY, true);
        editorPrefs.apply();
    }

    public void setPurchased(boolean isPurchased) {
        SharedPreferences.Editor editorPrefs = sharedPreferences.edit();
        editorPrefs.putBoolean(PURCHASED_KEY, isPurchased);
        editorPrefs.apply();
    }

    public boolean isPurchased() {
        boolean isPurchased = false;
        try {
            isPurchased = sharedPreferences.getBoolean(PURCHASED_KEY, false);
        } catch (Exception e) {
            // Do nothing
        }
        return isPurchased;
    }
}
