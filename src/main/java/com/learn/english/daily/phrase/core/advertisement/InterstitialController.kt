/*
 * Loads an interstitial ad on construction and shows it through present(), which shows it now if
 * it is ready or sets a flag that onInterstitialLoaded replays. Subscribers never see the ad, and
 * after the first showing every present() call returns early.
 */
package com.learn.english.daily.phrase.core.advertisement

import androidx.appcompat.app.AppCompatActivity

import com.learn.english.daily.phrase.core.ApplicationHelper
import com.learn.english.daily.phrase.repository.payroll.PayrollInterface
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

class InterstitialController(val activity: AppCompatActivity, private val payrollInterface: PayrollInterface) : MoPubInterstitial.InterstitialAdListener {

    private val moPubInterstitial = MoPubInterstitial(activity, ApplicationHelper.getPlacementInterstitial(activity))
    /**
     * Set by present() while loading and never cleared, so a later load callback calls present()
     * again.
     */
    private var shouldShowWhenReady = false

    private var destroyed = false

    init {
        moPubInterstitial.setInterstitialAdListener(this)
        moPubInterstitial.load()
    }


    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
        if (shouldShowWhenReady) present()
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
        // Marks the ad as used: from here on, present() returns before touching the ad.
        destroyed = true
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {

    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
    }

    fun present() {

        // Checked again when onInterstitialLoaded replays the request, so subscribing during the
        // load still suppresses the ad.
        if (payrollInterface.isSubscribed) {
            return
        }

        if (destroyed) {
            return
        }

        // If the ad is still loading, only the flag is set; onInterstitialLoaded shows it then.
        if (moPubInterstitial.isReady)
            moPubInterstitial.show()
        else
            shouldShowWhenReady = true
    }
}
