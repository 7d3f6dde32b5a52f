/*
 * Starts the MoPub SDK with a configuration built from ApplicationHelper.placementNative. When the
 * SDK reports that initialization has finished, it sets a BehaviorSubject to true and posts a
 * didMoPubConfigure notification so observers can react.
 */
package com.learn.english.daily.phrase.repository

import android.content.Context
import com.learn.english.daily.phrase.core.ApplicationHelper
import com.learn.english.daily.phrase.core.NotificationCenter
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import io.reactivex.subjects.BehaviorSubject

class AdvertisingRepository(private val context: Context) {

    /**
     * Starts as false, so a subscriber gets false until initialization finishes and true after
     * that.
     */
    val statusSubject = BehaviorSubject.createDefault(false)

    fun connect() {
        val sdkConfiguration = SdkConfiguration.Builder(ApplicationHelper.placementNative).build()

        MoPub.initializeSdk(context, sdkConfiguration, object : SdkInitializationListener {
            override fun onInitializationFinished() {
                statusSubject.onNext(true)
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didMoPubConfigure)
            }
        })
    }
}
