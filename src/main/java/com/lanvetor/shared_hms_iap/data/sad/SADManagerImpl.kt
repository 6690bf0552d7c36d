/*
 * Connects the app to the SadManager ad library. Each instance registers itself as a listener when
 * it is created. It forwards the library's full-screen appear and disappear events to an optional
 * AdsCallback. It also sets the library-wide ad status, logs analytics events, and stores a trial
 * flag in preferences.
 */
package com.lanvetor.shared_hms_iap.data.sad

import android.content.Context
import android.util.Log

import com.eco.analytics.Analytic
import com.eco.analytics.LoggerApi
import com.eco.preferences.PreferenceStorage
import com.eco.sadmanager.SAdManagerListener
import com.eco.sadmanager.SadManager
import com.eco.sadmanager.support.SAdManagerStatus

class SADManagerImpl : SADManager(), SAdManagerListener {

    /**
     * Registration runs in the constructor, so every instance created becomes a SadManager
     * listener.
     */
    init {
        SadManager.addSAdManagerListener(this)
    }

    private var adsCallback: AdsCallback? = null

    private var mLoggerApi : LoggerApi? = null

    fun postEvent(event: String) {
        // The logger is looked up again on every call, so a logger that appears later is still
        // used. While it is null, the event is dropped.
        mLoggerApi = Analytic.getLoggerApi()
        if (mLoggerApi != null) mLoggerApi?.logEvent(event)
    }

    /**
     * Enabling and disabling ads only sets the global SadManager status; this class keeps no local
     * copy of it.
     */
    fun disableAds() {
        SadManager.setAdStatus(SAdManagerStatus.Nothing)
    }

    fun enableAds() {
        SadManager.setAdStatus(SAdManagerStatus.AllElemets)
    }

    // Stores the trial flag as JSON in the cross-promo preferences
    fun toggleTrial(isTrial: Boolean, context: Context) {
        Log.e("Test", "onPurchaseComplete")
        // For true this produces {"hasTrial": true }, and the Boolean always renders as true or
        // false.
        val string = "{\"hasTrial\": $isTrial }"
        PreferenceStorage.putString(
            context,
            PreferenceStorage.CROSSPROMO_FS_ENVIRONMENT,
            "trial",
            string
        )
    }

    override fun fullScreenContentWillAppear(type: String?) {
        // Because of the safe call, the non-null assertion on type is only evaluated when a
        // callback is set.
        adsCallback?.offerOpen(type!!)
    }

    override fun fullScreenContentDidDisappear(type: String?) {
        adsCallback?.offerClose(type!!)
    }

    interface AdsCallback {
        fun offerClose(type: String)

        fun offerOpen(type: String)
    }
}
