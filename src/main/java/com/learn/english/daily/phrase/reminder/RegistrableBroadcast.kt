/*
 * Provides the shared alarm-driven flow for the reminders. Each subclass is a broadcast receiver
 * whose alarm, when it fires, injects dependencies, books the next alarm, and then posts its
 * notification. registerTimedBroadcast computes the next occurrence of the given hour and minute
 * and hands it to AlarmManager.
 */
package com.learn.english.daily.phrase.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import java.util.Calendar
import javax.inject.Inject

abstract class RegistrableBroadcast : BroadcastReceiver(), ReminderRegistrable {
    @Inject
    lateinit var payrollClient: PayrollClient

    /**
     * Injection must run before notify, since subclasses may read payrollClient. Rebooking also
     * comes before notify, so an early return in notify never stops the daily cycle. A null
     * context skips everything.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            (it.applicationContext as LearnApplication).appComponent.inject(this)
            registerReminder(it)
            notify(it)
        }
    }

    abstract val remindIndex: Int
    abstract fun notify(context: Context)

    internal fun registerTimedBroadcast(
        context: Context,
        hour: Int,
        minute: Int,
        clazz: Class<out RegistrableBroadcast>
    ) {
        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Request code 0 with an intent targeting clazz gives each reminder class its own
        // PendingIntent. Registering the same class again replaces its earlier alarm.
        val alarmIntent: PendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, clazz),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val curCal = Calendar.getInstance()
        // Move to the next day when today's reminder time has already passed.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > hour) {
            curCal.add(Calendar.DAY_OF_YEAR, 1)
        } else if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == hour && Calendar.getInstance()
                .get(Calendar.MINUTE) >= minute
        ) {
            curCal.add(Calendar.DAY_OF_YEAR, 1)
        }
        // For example, at 14:30 with hour 14 and minute 30, the minute check pushes the alarm to
        // tomorrow at 14:30; at 14:29 it stays today at 14:30.
        curCal[Calendar.HOUR_OF_DAY] = hour
        curCal[Calendar.MINUTE] = minute
        curCal[Calendar.MILLISECOND] = 0
        curCal[Calendar.SECOND] = 0
        // From M up the alarm is a one-shot exact alarm that also fires in idle mode. That is why
        // onReceive books the next one on every fire. Older versions use an inexact daily repeat
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                curCal.timeInMillis,
                alarmIntent
            )
        } else {
            alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                curCal.timeInMillis,
                AlarmManager.INTERVAL_DAY,
                alarmIntent
            )
        }
    }
}
