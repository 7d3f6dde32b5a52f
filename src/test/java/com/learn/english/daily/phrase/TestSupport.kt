package com.learn.english.daily.phrase

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.android.billingclient.api.BillingStore
import com.learn.english.daily.phrase.core.NetworkManager
import com.learn.english.daily.phrase.core.Profile
import dictionary.DictionaryServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * What the tests share. Robolectric keeps static state (Profile.current, the billing store, the
 * asset realm) across the tests of one run, so each test sets the state it starts from.
 */
private val dictionary: DictionaryServer by lazy { DictionaryServer.start(0) }

/** A user past onboarding (and the one-time welcome) with nothing bought, unless told otherwise. */
fun startState(landingPassed: Boolean = true, welcomed: Boolean = true) {
    BillingStore.reset()
    NetworkManager.SHARED.baseUrl = dictionary.baseUrl
    Profile.current.landingPassed = landingPassed
    Profile.current.testLevel = null
    Profile.current.prefs().edit().putBoolean("alert:notification", welcomed).commit()
}

/** Runs what the main looper holds, as Android would between frames. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts an activity as the system would: created, started, resumed, visible; then idles. */
inline fun <reified T : Activity> launch(intent: Intent = Intent()): T {
    intent.setClassName(LearnApplication.applicationContext, T::class.java.name)
    return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }
}

/** The activity that [activity] asked the system to start last, or null. */
fun startedBy(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
