/*
 * Sets up the reminder notification channel and registers the daily reminders. The single SHARED
 * instance holds the rule and phrase reminders. registerReminders first creates the channel and
 * then asks each reminder to book its alarm, using the application context. The channel id and
 * light colour defined here are shared with both reminders' notification builders.
 */
package com.learn.english.daily.phrase.reminder

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.R
import java.util.Locale

/**
 * The constructor is private, so the only instance is the lazily created SHARED.
 */
class ReminderCompat private constructor() {
    private val mRegisteredReminders: MutableList<ReminderRegistrable>;

    init {
        mRegisteredReminders = listOf<ReminderRegistrable>(DailyRuleReminder(), DailyPhrasesReminder()).toMutableList()
    }

    /**
     * The channel is created before any alarm is booked, so it already exists when a reminder
     * later posts to CHANNEL_ID_REMINDER.
     */
    fun registerReminders() {
        createDefaultReminderChannel()
        for (registrable in mRegisteredReminders) {
            registrable.registerReminder(LearnApplication.applicationContext)
        }
    }

    private fun createDefaultReminderChannel() {
        val context = LearnApplication.applicationContext
        // Notification channels exist only from Android O up. Earlier versions rely on the
        // per-notification settings in each reminder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.daily_reminder)
            val description = context.getString(R.string.daily_reminder)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID_REMINDER, name, importance)
            channel.description = description
            // The channel's sound plays the same raw resource as the builders. From O up it is the
            // channel's settings that take effect.
            channel.setSound(
                Uri.parse(
                    String.format(
                        Locale.US,
                        ContentResolver.SCHEME_ANDROID_RESOURCE + "://%s/",
                        context.packageName
                    ) + R.raw.englishmagic
                ), AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .build()
            )
            channel.lightColor = LIGHTS_COLOR
            // Vibration is enabled only when the VIBRATE permission is granted, matching the check
            // in the reminders.
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.VIBRATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                channel.enableVibration(true)
            }
            channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
            // Register the channel with the notificationManager
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    companion object {
        /**
         * Used both as the channel light colour and in each reminder's setLights call.
         */
        const val LIGHTS_COLOR = -0xffff01
        /**
         * Must match the id the reminders pass to NotificationCompat.Builder.
         */
        const val CHANNEL_ID_REMINDER = "Reminder.Channel"
        val SHARED by lazy { ReminderCompat() }
    }
}
