/*
 * Connects a MockPurchaseManager to the billing in InappHelper. initMockPurchaseManager must run
 * first: it gets the manager, registers an observer that turns purchase and restore requests into
 * InappHelper calls, and installs the success and error callbacks that InappHelper reports
 * through. Prices arrive from InappHelper through setSubscriptions and are published under the
 * names inapp1 and inapp2. Purchase results go back to the manager as maps keyed by product id.
 */
package com.fendaro.VoiceTuner.ecosystems;

import android.app.Activity;

import com.eco.sadpurchase.MockPurchaseManager;
import com.eco.sadpurchase.MockPurchaseManagerObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseHelper {

    private static PurchaseHelper instance;
    private MockPurchaseManager mockPurchase;
    /**
     * sub1 holds 1monthsub as inapp1 and sub2 holds 1monthsubso as inapp2; both are kept across
     * calls, so each update republishes both maps.
     */
    private Map<String, Object> sub1 = new HashMap<>();
    private Map<String, Object> sub2 = new HashMap<>();

    public static PurchaseHelper getInstance() {
        if (instance == null) {
            instance = new PurchaseHelper();
        }
        return instance;
    }

    public void initMockPurchaseManager(Activity activity) {
        mockPurchase = MockPurchaseManager.getInstance();
        purchase(activity);
    }

    /**
     * Example: details for 1monthsubso with price p fill sub2 with name inapp2 and price p. The
     * list sent always holds two maps with sub1 first, and sub1 stays empty until its own details
     * arrive.
     */
    void setSubscriptions(String name, String price) {

        List<Map<String, Object>> subscriptions = new ArrayList<>();

        if (name.equals("1monthsub")) {
            sub1.put("name", "inapp1");
            sub1.put("price", price);
        }
        if (name.equals("1monthsubso")) {
            sub2.put("name", "inapp2");
            sub2.put("price", price);
        }


        subscriptions.add(sub1);
        subscriptions.add(sub2);

        mockPurchase.setSubscriptions(subscriptions);
    }

    /**
     * Passes an empty map to the manager as the completion, with no product entry, unlike the
     * success and error paths below.
     */
    void closeOfferAfterPurchase() {
        mockPurchase.handleSubscriptionPurchaseCompletion(new HashMap<>());
    }

    private void purchase(Activity activity) {

        MockPurchaseManagerObserver mockPurchaseManagerObserver = new MockPurchaseManagerObserver() {
            @Override
            public void didUpdateInApps() {
            }

            @Override
            public void didUpdateSubscriptions() {
            }

            @Override
            public void didFailToUpdateInAppsAndSubscriptionsWithError(Map<String, Object> map) {
            }

            @Override
            public void shouldPurchaseInApp(Map<String, Object> map) {

            }

            @Override
            public void shouldPurchaseSubscription(Map<String,Object> map) {
                // Maps the manager's name back to a product id: inapp2 becomes 1monthsubso and
                // inapp1 becomes 1monthsub, while a missing or other name does nothing. The
                // billing flow uses the activity captured at init.
                Object object = map.get("name");
                if (object != null) {

                    if (object.equals("inapp2")) {
                        InappHelper.newInstance().launchBilling("1monthsubso", activity);
                    } else if (object.equals("inapp1")) {
                        InappHelper.newInstance().launchBilling("1monthsub", activity);
                    }
                }

            }


            @Override
            public void shouldRestorePurchases() {
                InappHelper.newInstance().restorePurchases();
            }

            @Override
            public void inAppPurchaseDidComplete(Map<String, Object> map) {

            }

            @Override
            public void subscriptionPurchaseDidComplete(Map<String, Object> map) {

            }

            @Override
            public void inAppRestoreDidComplete(Map<String, Object> map) {

            }

            @Override
            public void subscriptionRestoreDidComplete(Map<String, Object> map) {

            }

            @Override
            public void restoreDidFailWithError(Map<String, Object> map) {

            }


        };
        mockPurchase.addObserver(mockPurchaseManagerObserver);

        // The callbacks are set on the shared InappHelper and are replaced whenever this runs
        // again.
        InappHelper.ErrorCallback ErrorCallback = this::errorPurchase;
        InappHelper.newInstance().setErrorCallback(ErrorCallback);
        InappHelper.SuccessPurchaseCallback SuccessPurchaseCallback = this::onSuccessPurchase;
        InappHelper.newInstance().setSuccessPurchaseCallback(SuccessPurchaseCallback);

    }


    /**
     * Example: code c with message m for 1monthsub sends {1monthsub: {success: false, error_id: c,
     * error_message: m}}.
     */
    private void errorPurchase(int errorId, String errorMessage, String inapp) {
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("success", false);
        errorMap.put("error_id", errorId);
        errorMap.put("error_message", errorMessage);
        Map<String, Object> errorDic = new HashMap<>();
        errorDic.put(inapp, errorMap);
        mockPurchase.handleSubscriptionPurchaseCompletion(errorDic);
    }

    /**
     * Sends {id: {success: true}} for the product id that InappHelper held in currentInapp.
     */
    private void onSuccessPurchase(String inapp) {
        Map<String, Object> successMap = new HashMap<>();
        successMap.put("success", true);
        Map<String,Object> successDic = new HashMap<>();
        successDic.put(inapp, successMap);
        mockPurchase.handleSubscriptionPurchaseCompletion(successDic);
    }


}
