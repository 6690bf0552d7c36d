package com.lanvetor.shared_hms_iap.data

import android.content.Context

import com.lanvetor.shared_hms_iap.data.gdpr.GDPRManager
import com.lanvetor.shared_hms_iap.data.purchase.PurchaseManagerImpl
import com.lanvetor.shared_hms_iap.data.sad.SADManagerImpl
import com.lanvetor.shared_hms_iap.utils.ONE_MONTHS_SUB

/**
 * What the app asks of the ecosystem: the purchase state, analytics events, the subscription offer
 * and the privacy links.
 */
class EcosystemRepository(
    private val sharedPref: SharedPref,
    private val purchaseManagerHelper: PurchaseManagerImpl,
    private val gdprManager: GDPRManager,
    private val sAdManagerHelper: SADManagerImpl,
    private val context: Context
) {

    fun isPurchase(): Boolean = sharedPref.isPurchased

    fun postEvent(event: String) {
        sAdManagerHelper.postEvent(event)
    }

    // Opens the subscription offer for the place that asked for it; only a paid purchase is kept
    fun setOfferPlace(place: String) {
        purchaseManagerHelper.purchase(ONE_MONTHS_SUB) { isPaid ->
            if (isPaid) setPurchased(true)
        }
    }

    // Restores the purchase state from what the store says is owned, both ways
    fun initPurchaseManager(context: Context) {
        purchaseManagerHelper.init(context)
        purchaseManagerHelper.restorePurchases { isOwned -> setPurchased(isOwned) }
    }

    fun getPrivacyUrl(): String = gdprManager.privacyUrl

    fun getTosUrl(): String = gdprManager.tosUrl

    private fun setPurchased(isPurchased: Boolean) {
        sharedPref.isPurchased = isPurchased
        if (isPurchased) sAdManagerHelper.disableAds() else sAdManagerHelper.enableAds()
        // A subscriber is offered no trial
        sAdManagerHelper.toggleTrial(!isPurchased, context)
    }
}
