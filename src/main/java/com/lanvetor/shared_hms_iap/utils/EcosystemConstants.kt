/*
 * Top-level compile-time string constants shared across the module; const val inlines them.
 */
package com.lanvetor.shared_hms_iap.utils

const val ONE_MONTHS_SUB = "1mo"
const val ONE_MONTHS_SUB_SALE = "1mosale"
const val ADS_PREMIUM = "premium.button"
const val ADS_LOCKED = "locked.effect"
const val ADS_SAVE = "save"
