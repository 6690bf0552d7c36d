/*
 * String constants shared across the app, including the preference keys PreferencesHelper stores,
 * the Realm database name and the fixed recording file name.
 */
package com.fendaro.voicetuner.constants;

public class Constants {
    public static final String GO_TO_SCREEN="go.to.screen";
    public static final String LOCKED_EFFECT="locked.effect";
    public static final String ADS_CROSS="ads.cross";
    public static final String SAVE_BUTTON="save";
    public static final String PREMIUM_BUTTON="premium";
    public static final String PRESENT_STANDART_BANNER ="present_standard_banner";
    /**
     * PURCHASED_KEY and PREF_KEY name the two booleans PreferencesHelper keeps; both read as false
     * until written.
     */
    public static final String PURCHASED_KEY="purchase";
    public static final String PREF_KEY= "trial";
    /**
     * The leading slash lets AudioStorageModule append this straight onto the files-directory
     * path.
     */
    public static final String NAME_RECORDER="/audio_record_for_library_10_000.wav";
    public static final String ONE_M_SUB= "1monthsub";
    public static final String ONE_M_SUB_SO="1monthsubso";
    public static final String ONE_M_SUB_OFFER= "inapp1";
    public static final String ONE_M_SUB_SO_OFFER="inapp2";
    public static final String REALM_RECORDER="record_data_base";
}
