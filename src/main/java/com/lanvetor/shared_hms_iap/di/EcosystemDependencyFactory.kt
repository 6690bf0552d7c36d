/*
 * Lazily builds one EcosystemRepository and caches it in a field. Its SharedPref wraps the private
 * "ecosystem" preferences file, and it gets fresh purchase, GDPR and ad managers. Later calls
 * return the cached instance, whatever context they pass.
 */
package com.lanvetor.shared_hms_iap.di

import android.content.Context
import android.content.SharedPreferences

import com.lanvetor.shared_hms_iap.data.EcosystemRepository
import com.lanvetor.shared_hms_iap.data.SharedPref
import com.lanvetor.shared_hms_iap.data.gdpr.GDPRManager
import com.lanvetor.shared_hms_iap.data.purchase.PurchaseManagerImpl
import com.lanvetor.shared_hms_iap.data.sad.SADManagerImpl

object EcosystemDependencyFactory {
    private var ecosystemRepository : EcosystemRepository? = null

    fun provideEcosystemRepository(context: Context): EcosystemRepository {
        // Only the first call builds the repository, so later contexts are ignored.
        if (ecosystemRepository == null) {
            ecosystemRepository = EcosystemRepository(
                sharedPref = provideSharedPref(
                    provideSharedPreferences(
                        context
                    )
                ),
                purchaseManagerHelper = providePurchaseManagerHelper(),
                gdprManager = provideGDPRManager(),
                sAdManagerHelper = provideSAdManagerHelper(),
                context = context
            )
        }
        // The assertion holds because the field is assigned just above whenever it was null.
        return ecosystemRepository!!
    }

    private fun provideSharedPref(sharedPreferences: SharedPreferences): SharedPref =
        SharedPref(sharedPreferences = sharedPreferences)

    /**
     * MODE_PRIVATE limits the "ecosystem" file to this app.
     */
    private fun provideSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("ecosystem", Context.MODE_PRIVATE)

    private fun providePurchaseManagerHelper(): PurchaseManagerImpl = PurchaseManagerImpl()

    /**
     * This runs once per repository build; the new instance registers itself with SadManager.
     */
    private fun provideSAdManagerHelper(): SADManagerImpl = SADManagerImpl()

    private fun provideGDPRManager(): GDPRManager = GDPRManager()
}
