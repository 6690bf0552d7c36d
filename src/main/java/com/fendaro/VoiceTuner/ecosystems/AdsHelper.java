/*
 * Holds one shared object that sets the SadManager ad status, logs analytics events through a
 * LoggerApi and wires the tab bar banner. Purchase code calls disableAds to set the status to
 * Nothing, mark the purchase in PreferencesHelper and close the PurchaseHelper offer, while
 * enableAds sets the status back to AllElemets. initSAdManager must receive the view that contains
 * R.id.tabbar_adb, because the registered listener places each ready standard banner into that
 * layout. toggleTrial stores the trial flag as a small JSON string under two PreferenceStorage
 * keys.
 */
package com.fendaro.VoiceTuner.ecosystems;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.eco.analytics.Analytic;
import com.eco.analytics.LoggerApi;
import com.eco.preferences.PreferenceStorage;
import com.eco.sadmanager.SAdManagerListener;
import com.eco.sadmanager.SadManager;
import com.eco.sadmanager.support.SAdManagerStatus;
import com.fendaro.VoiceTuner.R;
import com.fendaro.VoiceTuner.data.storage.preferences.PreferencesHelper;

import java.util.List;
import java.util.Map;

public class AdsHelper {
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static AdsHelper instance;

    private SAdManagerListener sAdManagerListener;
    /**
     * Set by SAdManagerListener from the view passed to initSAdManager and null until then; the
     * banner-ready callback uses it as the container.
     */
    private RelativeLayout banner;
    /**
     * Fetched again from Analytic before every log call, so it only holds the logger from the most
     * recent fetch.
     */
    private LoggerApi loggerApi;

    public static AdsHelper getInstance() {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }

    /**
     * Called by InappHelper for a verified subscription and by the restore listener; closing the
     * offer goes through PurchaseHelper, so initMockPurchaseManager must have run before this.
     */
    public void disableAds() {
        SadManager.setAdStatus(SAdManagerStatus.Nothing);
        PreferencesHelper.getInstance().setPurchased(true);
        PurchaseHelper.getInstance().closeOfferAfterPurchase();
    }

    /**
     * Package-private; InappHelper calls it when the subscription query returns no purchases at
     * all.
     */
    void enableAds() {
        SadManager.setAdStatus(SAdManagerStatus.AllElemets);
    }

    public void initSAdManager(View view) {
        // The listener has to exist before it is registered
        SAdManagerListener(view);
        SadManager.addSAdManagerListener(sAdManagerListener);
    }

    /**
     * Writes the opposite of PreferencesHelper.isTrial: a stored trial sets the offer's hasTrial
     * to false, and no trial sets it to true.
     */
    public void toggleTrial(Activity activity) {
        if (PreferencesHelper.getInstance().isTrial()) {
            setShowTrial(false, activity);
        } else {
            setShowTrial(true, activity);
        }
    }

    private void setShowTrial(boolean isShow, Activity activity) {
        // The JSON is built by string concatenation, so isShow false gives {"hasTrial": false};
        // the same value is written under both startOffer and offer.
        PreferenceStorage.putString(activity, PreferenceStorage.CROSSPROMO_FS_ENVIRONMENT, "startOffer", "{\"hasTrial\": " + isShow + "}");
        PreferenceStorage.putString(activity, PreferenceStorage.CROSSPROMO_FS_ENVIRONMENT, "offer", "{\"hasTrial\": " + isShow + "}");
    }

    /**
     * Registers a restore listener on the shared InappHelper; it calls disableAds whatever the
     * result, then sets the purchased flag to restored, so a false result ends with purchased
     * false even though disableAds had set it true.
     */
    public void setListener() {
        InappHelper.RestorePurchasesListener restorePurchasesListener = restored -> {
            disableAds();
            PreferencesHelper.getInstance().setPurchased((restored) ? true : false);
        };
        InappHelper.newInstance().setListener(restorePurchasesListener);
    }

    /**
     * The event is logged 2000 ms later on a Handler bound to the calling thread, so that thread
     * needs a Looper.
     */
    public void presentStandartBanner() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loggerApi = Analytic.getLoggerApi();
                loggerApi.logEvent("present_standard_banner");
            }
        }, 2000);
    }

    /**
     * premiumOffer, goToScreen, lockedFx and saveOffer each log a single fixed event name;
     * adsCross does the same when the banner close button is clicked.
     */
    public void premiumOffer() {
        loggerApi = Analytic.getLoggerApi();
        loggerApi.logEvent("premium");
    }

    private void adsCross() {
        loggerApi = Analytic.getLoggerApi();
        loggerApi.logEvent("ads.cross");
    }

    public void goToScreen() {
        loggerApi = Analytic.getLoggerApi();
        loggerApi.logEvent("go.to.screen");
    }

    public void lockedFx() {
        loggerApi = Analytic.getLoggerApi();
        loggerApi.logEvent("locked.effect");
    }

    public void saveOffer() {
        loggerApi = Analytic.getLoggerApi();
        loggerApi.logEvent("save");
    }

    /**
     * Looks up the banner container in the given view and then builds the listener. Only the
     * standard banner callbacks act: a ready banner is presented inside banner with the options
     * SadManager supplies, and a close click logs ads.cross. Every other callback is empty.
     */
    private void SAdManagerListener(View view) {

        banner = view.findViewById(R.id.tabbar_adb);
        sAdManagerListener = new SAdManagerListener() {
            @Override
            public void standardBannerIsReadyToShow(View tabBarButton, Map<String, Object> options) {
                SadManager.presentStandardBannerWithParameters(tabBarButton, banner, options);
            }

            @Override
            public void standardBannerCloseButtonClicked() {
                adsCross();
            }

            @Override
            public void fullScreenContentWillAppear(String placement) {
            }

            @Override
            public void fullScreenContentDidDisappear(String placement) {
            }

            @Override
            public void contentViewIsFailedToShow(String contentId, RuntimeException e) {
            }

            @Override
            public void rewardedVideoWillAppear() {
            }

            @Override
            public void rewardedVideoDidDisappear(boolean reward) {
            }

            @Override
            public void rewardedVideoIsFailedToShow(RuntimeException e) {
            }

            @Override
            public void rewardedVideoIsReadyToShow() {
            }

            @Override
            public void nativeContentIsReadyToShow(List<String> contentIds) {
            }

            @Override
            public void contentIsReady(List<Map<String, Map<String, Object>>> adsMap) {
            }

            @Override
            public void nativeContentWillAppear(String contentId) {
            }

            @Override
            public void nativeContentDidDisappear(String contentId) {
            }

            @Override
            public void nativeCloseButtonClicked(String placement) {
            }

            @Override
            public void nativeContentNeedClose(String contentId) {
            }
        };
    }
}
