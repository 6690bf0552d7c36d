package com.lanvetor.shared_hms_iap.data.sad

/**
 * Base of the ad manager that the repository talks to.
 */
abstract class SADManager
