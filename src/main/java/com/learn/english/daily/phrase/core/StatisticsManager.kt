/*
 * Sends app usage events to Answers, Flurry and Firebase Analytics, and each method reports one
 * user action. The subscription, onboarding and subscription-screen methods catch and drop any
 * exception, so a reporting failure never reaches the caller. The two onboarding methods also keep
 * a flag in the profile's preferences so that their event is sent once per install. The phrase and
 * rule methods have no try block, so an exception from an analytics call goes on to the caller.
 */
package com.learn.english.daily.phrase.core

import android.os.Bundle
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.answers.LevelEndEvent
import com.crashlytics.android.answers.LevelStartEvent
import com.crashlytics.android.answers.PurchaseEvent
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.learn.english.daily.phrase.LearnApplication

object StatisticsManager {

    /**
     * The SKU is used as the item id, the item name, the Flurry parameter and also as a Firebase
     * event name of its own.
     */
    fun submitSubscription(sku: String) {
        try {
            Answers.getInstance().logPurchase(PurchaseEvent()
                    .putItemId(sku)
                    .putItemName(sku)
                    .putSuccess(true))

            FlurryAgent.logEvent("subscribed", hashMapOf(Pair("id", sku)))

            val bundle = Bundle()
            bundle.putString("id", sku)

            FirebaseAnalytics.getInstance(LearnApplication.applicationContext).apply {
                logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle)

                // This second Firebase event is named after the SKU itself, with no parameters.
                logEvent(sku, Bundle())
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * The flag is stored under its own key, and that same key is sent as the custom attribute
     * value and as the Firebase event name.
     */
    fun submitOnboardingSubs() {
        val preferencesKey = "onboarding_subs"
        if (!Profile.current.prefs().getBoolean(preferencesKey, false)) {
            try {
                Answers.getInstance().logCustom(CustomEvent("onboarding")
                        .putCustomAttribute("onboarding", preferencesKey))
                FirebaseAnalytics.getInstance(LearnApplication.applicationContext).apply {
                    logEvent(preferencesKey, Bundle())
                }
            } catch (ex: Exception) {
                //ignore
            }
            // The flag is set even when sending failed, so a failed event is not retried later.
            Profile.current.prefs().edit().apply {
                putBoolean(preferencesKey, true)
                apply()
            }
        }
    }

    fun submitOnboarding() {
        val preferencesKey = "onboarding_sent"
        // The flag is kept apart from the one in submitOnboardingSubs, so each of the two events
        // is sent at most once.
        if (!Profile.current.prefs().getBoolean(preferencesKey, false)) {
            try {
                Answers.getInstance().logCustom(CustomEvent("onboarding")
                        .putCustomAttribute("onboarding", "screen"))
                FirebaseAnalytics.getInstance(LearnApplication.applicationContext).apply {
                    logEvent("onboarding", Bundle())
                }
            } catch (ex: Exception) {
                //ignore
            }
            Profile.current.prefs().edit().apply {
                putBoolean(preferencesKey, true)
                apply()
            }
        }
    }

    fun submitSubscriptionScreen() {
        try {
            Answers.getInstance().logContentView(ContentViewEvent()
                    .putContentId("unlock")
                    .putContentName("subscription")
                    .putContentType("screen"))

            FirebaseAnalytics.getInstance(LearnApplication.applicationContext).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_NAME, "unlock")
            })
        } catch (ex: Exception) {
            //ignore
        }
    }

    /**
     * Uncaught here: a failing analytics call throws into the caller, unlike the methods above.
     */
    fun submitPhrasesStart() {
        Answers.getInstance().logLevelStart(LevelStartEvent()
                .putLevelName("default"))
        FirebaseAnalytics.getInstance(LearnApplication.applicationContext).apply {
            logEvent("phrases_start", Bundle())
        }

        FlurryAgent.logEvent("phrases_start")
    }

    fun submitPhrasesEnd() {
        Answers.getInstance().logLevelEnd(LevelEndEvent()
                .putLevelName("default"))
        FirebaseAnalytics.getInstance(LearnApplication.applicationContext).apply {
            logEvent("phrases_end", Bundle())
        }

        FlurryAgent.logEvent("phrases_end")
    }

    fun submitRuleStart() {
        Answers.getInstance().logCustom(CustomEvent("rule_start"))
        FirebaseAnalytics.getInstance(LearnApplication.applicationContext).apply {
            logEvent("rule_start", Bundle())
        }

        FlurryAgent.logEvent("rule_start")
    }

    fun submitRuleEnd() {
        Answers.getInstance().logCustom(CustomEvent("rule_end"))
        FirebaseAnalytics.getInstance(LearnApplication.applicationContext).apply {
            logEvent("rule_end", Bundle())
        }

        FlurryAgent.logEvent("rule_end")
    }
}
