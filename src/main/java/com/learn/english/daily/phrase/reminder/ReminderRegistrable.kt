/*
 * Contract for reminders that book their own alarm; ReminderCompat calls registerReminder.
 */
package com.learn.english.daily.phrase.reminder

import android.content.Context

interface ReminderRegistrable {
    fun registerReminder(context: Context)

}
