/*
 * Persists the purchase flag in the given SharedPreferences under one key; a flag never written
 * reads as false.
 */
package com.lanvetor.shared_hms_iap.data

import android.content.SharedPreferences

private const val PURCHASED_KEY = "purchase"

/**
 * Keeps whether the subscription is bought.
 */
class SharedPref(private val sharedPreferences: SharedPreferences) {

    var isPurchased: Boolean
        get() = sharedPreferences.getBoolean(PURCHASED_KEY, false)
        set(value) = sharedPreferences.edit().putBoolean(PURCHASED_KEY, value).apply()
}
