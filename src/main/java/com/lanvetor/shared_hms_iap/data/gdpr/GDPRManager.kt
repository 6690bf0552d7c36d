package com.lanvetor.shared_hms_iap.data.gdpr

import com.eco.gdpr.GDPRManager as SdkGDPRManager

/**
 * The privacy-policy and terms links from the SDK's privacy module.
 */
class GDPRManager {

    val privacyUrl: String
        get() = SdkGDPRManager.getPrivacyPolicyUrl()

    val tosUrl: String
        get() = SdkGDPRManager.getTermsOfUseUrl()
}
