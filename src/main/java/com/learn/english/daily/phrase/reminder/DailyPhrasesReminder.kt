/*
 * Schedules and shows the daily phrase reminder. When its alarm fires,
 * RegistrableBroadcast.onReceive injects payrollClient, then calls registerReminder to book the
 * next alarm at the profile's phrase hour and minute, then calls notify to post the notification.
 * notify uses payrollClient, so it relies on that injection having run first. Tapping the
 * notification opens the next unlearnt course's preparation screen, or the main screen if no such
 * course exists.
 */
package com.learn.english.daily.phrase.reminder

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.Profile
import com.learn.english.daily.phrase.realm.LearntManager
import com.learn.english.daily.phrase.ui.main.MainActivity
import com.learn.english.daily.phrase.ui.phraseprepare.PhrasePrepareActivity
import java.util.Locale

class DailyPhrasesReminder : RegistrableBroadcast() {
    override fun registerReminder(context: Context) {
        registerTimedBroadcast(
            context,
            Profile.current.notificationHourPhrase,
            Profile.current.notificationMinutePhrase,
            DailyPhrasesReminder::class.java
        )
    }

    /**
     * Used as the notification id. A new phrase reminder therefore replaces an earlier one still
     * on screen, and the value differs from the rule reminder's 10 so both can be shown at once.
     */
    override val remindIndex: Int
        get() = 11


    override fun notify(context: Context) {
        val profile = Profile.current
        // The alarm has already been rebooked by onReceive, so skipping here still lets the
        // reminder fire again the next day.
        if (!profile.notificationsEnabled) {
            return
        }
        val soundURI = Uri.parse(
            String.format(
                Locale.US,
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://%s/",
                context.packageName
            ) + R.raw.englishmagic
        )
        val body = context.getString(R.string.phrase_reminder_body)

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, ReminderCompat.CHANNEL_ID_REMINDER)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(body)
                .setSound(soundURI)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_english_notification)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))

        // The default vibration is only requested when the VIBRATE permission is granted.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.VIBRATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE)
        }

        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setLights(ReminderCompat.LIGHTS_COLOR, 500, 2000)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        }

        var intent: Intent
        // A null course means nothing is left to learn, so the main screen is opened instead.
        val course = LearntManager.getUnlearntCourse(payrollClient)
        intent = if (course == null) {
            Intent(context, MainActivity::class.java)
        } else {
            PhrasePrepareActivity.getBundleIntent(context, course.uuid)
        }

        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras,
        // so the course uuid is refreshed each time.
        val pendingIntent: PendingIntent? = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The same PendingIntent backs both the Start action button and a tap on the notification
        // body.
        builder.addAction(
            R.drawable.ic_learn_notification, context.getString(R.string.button_start),
            pendingIntent
        )
        builder.setContentIntent(pendingIntent)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(remindIndex, builder.build())
    }
}
