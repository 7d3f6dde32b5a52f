package com.learn.english.daily.phrase

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.learn.english.daily.phrase.dependencies.DaggerLearnComponent
import com.learn.english.daily.phrase.dependencies.LearnComponent
import com.learn.english.daily.phrase.dependencies.LearnModule
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.reminder.ReminderCompat
import com.learn.english.daily.phrase.repository.AdvertisingRepository

import io.realm.Realm

import javax.inject.Inject

/**
 * Sets the statics and the component before anything else reads them, then opens Realm, starts
 * the ad SDK and arms the daily reminders.
 */
class LearnApplication : Application() {
    lateinit var appComponent: LearnComponent

    @Inject
    lateinit var advertisingRepository: AdvertisingRepository

    override fun onCreate() {
        super.onCreate()
        LearnApplication.applicationContext = this
        applicationHandler = Handler(Looper.getMainLooper())

        appComponent = DaggerLearnComponent.builder().learnModule(LearnModule(this)).build()
        appComponent.inject(this)

        Realm.init(this)
        // The default configuration must be set before the first getLearntInstance.
        InstanceHelper.setDefaultInstance()

        advertisingRepository.connect()
        // Nothing else arms the reminders; each one re-arms itself when it fires.
        ReminderCompat.SHARED.registerReminders()
    }

    companion object {
        /**
         * The application itself; callers cast it to LearnApplication to reach appComponent.
         */
        lateinit var applicationContext: Context

        /**
         * Posts to the main looper.
         */
        lateinit var applicationHandler: Handler
    }
}
