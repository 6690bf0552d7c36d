package com.eco.gdpr;

import com.eco.framework.Framework;
import com.eco.rxbase.Wrapper;

import org.json.JSONObject;

/*
 * Stand-in for the maker's ads, analytics and privacy SDK (com.eco, not served): a plain ad service
 * that lets the app run. It keeps its state in memory and sends nothing anywhere.
 */
public class GDPRManager extends Wrapper {

    public static String getPrivacyPolicyUrl() {
        return documentUrl("privacy_policy");
    }

    public static String getTermsOfUseUrl() {
        return documentUrl("terms_of_use");
    }

    /**
     * The document of this application on the privacy domain of the configuration; empty before
     * Framework.init.
     */
    private static String documentUrl(String document) {
        JSONObject config = Framework.getConfig();
        if (config == null) {
            return "";
        }
        return config.optString("main_privacy_domain") + document
                + "?company_id=" + config.optInt("company_id") + "&inner_id=" + config.optString("inner_id");
    }
}
