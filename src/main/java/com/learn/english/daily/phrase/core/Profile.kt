/*
 * Keeps the user's profile settings as one lazily created shared instance backed by a private
 * preferences file. The constructor loads the stored values first and only then sets the
 * initialization flag. Each persisted property's setter writes to preferences only after that flag
 * is set, so loading does not write the values back. The remaining counters and notification times
 * are in-memory values that start from fixed defaults.
 */
package com.learn.english.daily.phrase.core

import android.content.Context
import android.content.SharedPreferences
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.ui.TestLevel

class Profile private constructor() {
    /**
     * Stays false while init copies stored values in, so setters skip writing during that load.
     */
    private var isInitialized = false

    /**
     * Looks up the preferences on every call rather than caching them, which is why other classes
     * share this same store through it.
     */
    fun prefs(): SharedPreferences {
        return LearnApplication.applicationContext.getSharedPreferences("learn_profile", Context.MODE_PRIVATE)
    }

    var landingPassed = false
        set(value) {
            field = value
            if (isInitialized) {
                prefs().edit().putBoolean(KEY_LANDING_PASSED, this.landingPassed).apply()
            }
        }

    var testLevel: TestLevel? = null
        set(value) {
            field = value
            if (isInitialized) {
                // Stores -1 when the level is null, which init treats as no saved level.
                prefs().edit().putInt(KEY_TEST_LEVEL, testLevel?.level ?: -1).apply()
            }
        }

    var oneTimePhrasesCount = 4

    val notificationsEnabled = true

    val notificationHourRule = 10

    val notificationMinuteRule = 0

    var notificationHourPhrase = 16
        set(value) {
            field = value
            if (isInitialized) {
                prefs().edit().putInt(PHRASE_HOUR, field).apply()
            }
        }

    var notificationMinutePhrase = 0
        set(value) {
            field = value
            if (isInitialized) {
                prefs().edit().putInt(PHRASE_MINUTE, field).apply()
            }
        }

    init {
        landingPassed = prefs().getBoolean(KEY_LANDING_PASSED, false)
        notificationHourPhrase = prefs().getInt(PHRASE_HOUR, 16)
        notificationMinutePhrase = prefs().getInt(PHRASE_MINUTE, 0)
        // testLevel is assigned after this flag, so its setter writes the resolved value back. A
        // stored number that matches no TestLevel becomes null and is saved again as -1.
        isInitialized = true

        val savedLevel = prefs().getInt(KEY_TEST_LEVEL, -1)
        testLevel = TestLevel.values().firstOrNull { it.level == savedLevel }
    }

    companion object {
        const val KEY_LANDING_PASSED = ":landing:passed"
        const val KEY_ALERT_NOTIFICATION = "alert:notification"
        const val KEY_TEST_LEVEL = ":test:level"
        const val PHRASE_HOUR = ":phrase:hour"
        const val PHRASE_MINUTE = ":phrase:minute"

        val current: Profile by lazy {
            Profile()
        }
    }
}
