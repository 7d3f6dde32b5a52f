/*
 * Schedules and shows the daily grammar-rule reminder, following the same flow as the phrase
 * reminder. On each alarm, onReceive reschedules it at the profile's rule hour and minute and then
 * calls notify, which posts a high-priority notification opening the main screen. No course lookup
 * is done here, so payrollClient is not used.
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
import com.learn.english.daily.phrase.ui.main.MainActivity
import java.util.Locale

class DailyRuleReminder : RegistrableBroadcast() {
    override fun registerReminder(context: Context) {
        registerTimedBroadcast(
            context,
            Profile.current.notificationHourRule,
            Profile.current.notificationMinuteRule,
            DailyRuleReminder::class.java
        )
    }

    /**
     * Used as the notification id, so a repeat replaces the previous rule notification. It is kept
     * apart from the phrase reminder's 11 so neither overwrites the other.
     */
    override val remindIndex: Int
        get() = 10

    override fun notify(context: Context) {
        val profile = Profile.current
        // Returning early still leaves the next day's alarm booked, because onReceive registered
        // it before calling notify.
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
        val body = context.getString(R.string.rule_reminder_body)

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, ReminderCompat.CHANNEL_ID_REMINDER)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(body)
                .setSound(soundURI)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_english_notification)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))

        // Vibration is added to the defaults only when the VIBRATE permission is granted.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.VIBRATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE)
        }

        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setLights(ReminderCompat.LIGHTS_COLOR, 500, 2000)

        // setVisibility is only applied from Lollipop up. VISIBILITY_PRIVATE hides the body on a
        // secure lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        }

        // The rule reminder always opens the main screen and carries no extras.
        val intent = Intent(context, MainActivity::class.java)
        val pendingIntent: PendingIntent? = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.addAction(
            R.drawable.ic_learn_notification, context.getString(R.string.button_start),
            pendingIntent
        )
        // The action button and a tap on the body both launch the same PendingIntent.
        builder.setContentIntent(pendingIntent)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(remindIndex, builder.build())
    }
}
