package com.lanvetor.shared_hms_iap.data.purchase

import android.content.Context

import com.huawei.hms.iap.IapClient
import com.lanvetor.shared_hms_iap.utils.ONE_MONTHS_SUB
import com.lanvetor.shared_hms_iap.utils.ONE_MONTHS_SUB_SALE

/**
 * Buys and restores the subscription from the store.
 */
class PurchaseManagerImpl {

    private var iapClient: IapClient? = null

    fun init(context: Context) {
        iapClient = IapClient.getIapClient(context)
    }

    // Answers whether the store owns either subscription; nothing is asked before init
    fun restorePurchases(callback: (Boolean) -> Unit) {
        iapClient?.obtainOwnedPurchases { productIds ->
            callback(productIds.any { it == ONE_MONTHS_SUB || it == ONE_MONTHS_SUB_SALE })
        }
    }

    fun purchase(productId: String, callback: (Boolean) -> Unit) {
        iapClient?.createPurchase(productId) { isPaid -> callback(isPaid) }
    }
}
