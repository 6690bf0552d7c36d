/*
 * Wraps a Play Billing BillingClient in one shared object that loads subscription details,
 * launches purchases and restores owned subscriptions for the product ids 1monthsub and
 * 1monthsubso. InstantiateAndConnectToPlayBillingService must be called first. Once setup reports
 * OK, it checks owned subscriptions, which switches ads through AdsHelper, and fetches prices into
 * mSkuDetailsMap and PurchaseHelper. launchBilling records the product in currentInapp so that
 * onPurchasesUpdated can report success or failure for it through the callbacks PurchaseHelper
 * installs. A disconnect triggers a new connection attempt.
 */
package com.fendaro.VoiceTuner.ecosystems;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fendaro.VoiceTuner.data.storage.preferences.PreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InappHelper implements PurchasesUpdatedListener, BillingClientStateListener {

    private BillingClient billingClient;
    /**
     * Filled asynchronously by showSkuDetails and keyed by product id; launchBilling reads from
     * it, so it depends on that query having completed.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    private static InappHelper sInstance;
    private ErrorCallback errorCallback;
    private SuccessPurchaseCallback successPurchaseCallback;
    /**
     * Product id of the most recently launched flow; it starts empty, so an update that arrives
     * before any launchBilling is reported with the empty string.
     */
    private String currentInapp = "";
    /**
     * Set by AdsHelper.setListener; it receives the results of both the startup query and
     * restorePurchases.
     */
    private RestorePurchasesListener listener;

    public static InappHelper newInstance() {
        if (sInstance == null) {
            sInstance = new InappHelper();
        }
        return sInstance;
    }

    public void setListener(RestorePurchasesListener listener) {
        this.listener = listener;
    }

    void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    void setSuccessPurchaseCallback(SuccessPurchaseCallback successPurchaseCallback) {
        this.successPurchaseCallback = successPurchaseCallback;
    }

    /**
     * Builds the client with pending purchases enabled and this object as the purchase listener,
     * then connects; calling it again replaces the client.
     */
    public void InstantiateAndConnectToPlayBillingService(Context context) {
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        connectToPlayBillingService();
    }


    /**
     * A connection is started only when the client is not already ready, and this check also
     * applies to reconnects from onBillingServiceDisconnected.
     */
    private void connectToPlayBillingService() {
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only an OK setup goes on to query purchases and prices; any other code ends here without
        // a retry.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryPurchasesForSubs();
            showSkuDetails();
        }
    }

    private void queryPurchasesForSubs() {
        // An empty list marks the user as not purchased and turns ads back on; each PURCHASED
        // entry is processed in the loop.
        Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
        if (queryPurchases.size() != 0) {

            for (Purchase purchase : queryPurchases) {

                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }

                // Only the two known products are unlocked and acknowledged, but every PURCHASED
                // subscription, known or not, reports true to the listener below, once per entry.
                if (purchase.getSku().equals("1monthsubso") || purchase.getSku().equals("1monthsub")) {
                    handlePurchase(purchase);
                }
                if (listener != null) {
                    listener.onRestoreComplete(true);
                }
            }
        } else {
            // Reached only when no subscriptions are returned at all, not when every returned
            // entry is non-PURCHASED; the listener must already be set here.
            PreferencesHelper.getInstance().setPurchased(false);
            listener.onRestoreComplete(false);
            AdsHelper.getInstance().enableAds();

        }
    }

    /**
     * Requests details for both products. Each returned item is stored by id, and its price string
     * is sent to PurchaseHelper, which needs initMockPurchaseManager to have run.
     */
    private void showSkuDetails() {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add("1monthsub");
        skuList.add("1monthsubso");
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                        skuDetailsList != null) {

                    for (SkuDetails skuDetails : skuDetailsList) {
                        mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                        PurchaseHelper.getInstance().setSubscriptions(skuDetails.getSku(), skuDetails.getPrice());
                    }
                }
            }
        });

    }

    /**
     * productId is recorded before the flow starts so that the asynchronous onPurchasesUpdated
     * result can be attributed to it.
     */
    void launchBilling(String productId, Activity activity) {
        currentInapp = productId;
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetailsMap.get(productId)).build();
        billingClient.launchBillingFlow(activity, purchaseParams);
    }

    @Override
    public void onBillingServiceDisconnected() {
        connectToPlayBillingService();
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // With an OK result, every returned purchase is handled and success is reported once for
        // currentInapp. Any other code, such as a user cancel, goes to errorCallback with the code
        // and debug message, and a null result is reported as ERROR with the message "Error".
        // PurchaseHelper.purchase must have set both callbacks.
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            successPurchaseCallback.onSuccess(currentInapp);
        } else if (billingResult != null) {
            errorCallback.handleError(billingResult.getResponseCode(), billingResult.getDebugMessage(), currentInapp);
        } else {
            errorCallback.handleError(BillingClient.BillingResponseCode.ERROR, "Error", currentInapp);
        }

    }

    private void handlePurchase(Purchase purchase) {
        // Only PURCHASED items proceed, so pending ones are neither unlocked nor acknowledged. A
        // known product disables ads and sets the purchased and trial flags, and every PURCHASED
        // item is then acknowledged.
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String sku = purchase.getSku();
            switch (sku) {
                case "1monthsub":
                case "1monthsubso":
                    AdsHelper.getInstance().disableAds();
                    PreferencesHelper.getInstance().setPurchased(true);
                    PreferencesHelper.getInstance().setTrial();
                    break;
            }
            AcknowledgePurchase(purchase);
        }

    }


    /**
     * Sends an acknowledgement, keyed by the purchase token, only for purchases not yet
     * acknowledged; the response callback is empty.
     */
    private void AcknowledgePurchase(Purchase purchase) {
        /*
         * Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
         */
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                }
            });
        }
    }

    /**
     * Called by PurchaseHelper when a restore is requested; it queries subscriptions only and
     * reports through the restore listener.
     */
    void restorePurchases() {
        Purchase.PurchasesResult purchasesResultSub = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        restorePurchasesForDifferentType(purchasesResultSub);
    }

    /**
     * Reports true at the first PURCHASED known product and stops there. A null list reports
     * false, and a non-null list with no match reports nothing.
     */
    private void restorePurchasesForDifferentType(Purchase.PurchasesResult purchasesResult) {
        List<Purchase> purchasesList = purchasesResult.getPurchasesList();


        if (purchasesList != null) {
            Log.d("====", "restorePurchasesForDifferentType - if");
            for (Purchase purchase : purchasesList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && (purchase.getSku().equals("1monthsub") || purchase.getSku().equals("1monthsubso"))) {
                    if (listener != null) {
                        listener.onRestoreComplete(true);
                        return;
                    }
                }
            }
        } else {
            if (listener != null) {
                listener.onRestoreComplete(false);
            }
        }
    }


    /**
     * Implemented by PurchaseHelper.errorPurchase; it receives the billing response code, the
     * debug message and the product id.
     */
    interface ErrorCallback {
        void handleError(int errorId, String errorMessage, String sku);
    }

    /**
     * Implemented by PurchaseHelper.onSuccessPurchase; it receives the product id taken from
     * currentInapp.
     */
    interface SuccessPurchaseCallback {
        void onSuccess(String sku);
    }

    /**
     * Implemented in AdsHelper.setListener; isVAlid is true when an owned subscription for a known
     * product was found.
     */
    public interface RestorePurchasesListener {
        void onRestoreComplete(boolean isVAlid);
    }
}
