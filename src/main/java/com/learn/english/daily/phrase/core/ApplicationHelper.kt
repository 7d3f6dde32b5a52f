package com.learn.english.daily.phrase.core

import android.content.Context

/**
 * Product ids and ad unit ids. The ad units are placeholders for the stand-in ad SDK.
 */
object ApplicationHelper {
    /**
     * Every subscription the billing client queries and accepts as a purchase.
     */
    val ARRAY_SUBSCRIPTIONS = listOf("yearprosubscription", "trial_month", "weekonboarding")

    val placementNative = "placement-native"

    val placementBanner = "placement-banner"

    fun getPlacementInterstitial(context: Context): String {
        return "placement-interstitial"
    }
}
