package com.learn.english.daily.phrase.ui.fragment

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment

import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.Profile
import com.learn.english.daily.phrase.reminder.ReminderCompat

/**
 * Picks the time of the daily phrases reminder, starting at the stored one.
 */
class SelectTimeFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val profile = Profile.current
        return TimePickerDialog(
            requireContext(),
            this,
            profile.notificationHourPhrase,
            profile.notificationMinutePhrase,
            DateFormat.is24HourFormat(requireContext())
        ).apply {
            setTitle(R.string.select_time_title)
        }
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // The setters persist the new time; registering again re-arms the alarms at it.
        Profile.current.notificationHourPhrase = hourOfDay
        Profile.current.notificationMinutePhrase = minute
        ReminderCompat.SHARED.registerReminders()
        dismiss()
    }
}
