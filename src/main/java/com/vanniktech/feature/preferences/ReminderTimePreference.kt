/*
 * Keeps the reminder time as a single Int, hour * 60 + minute, under KEY in the default
 * preferences, with 1200 (20:00) when nothing is stored. The summary and reminderTime read it back
 * by splitting it with / 60 and % 60. A click opens a time picker seeded with that time, in the
 * device's 12 or 24 hour format.
 */
package com.vanniktech.feature.preferences

import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.vanniktech.feature.R
import com.vanniktech.time.LocalTime

/**
 * The time of the daily reminder, stored as minutes of the day. A click opens a time picker; a
 * picked time is stored and handed to the application's [ReminderTimePreferenceListener].
 */
class ReminderTimePreference @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : Preference(context, attrs) {
  init {
    key = KEY
    setTitle(R.string.preferences_reminder_time)
    summaryProvider = SummaryProvider<ReminderTimePreference> { reminderTime(it.context).toString() }

    setOnPreferenceClickListener {
      val minutes = minutesOfDay(context)

      TimePickerDialog(
        context,
        { _, hour, minute ->
          persistInt(hour * 60 + minute)
          // Refreshes the summary, which would otherwise still show the old time.
          notifyChanged()
          // The application must serve this name through getSystemService, or this cast throws.
          val listener = context.applicationContext.getSystemService(SYSTEM_SERVICE_LISTENER) as ReminderTimePreferenceListener
          listener.onReminderTimeChanged(LocalTime(hour, minute))
        },
        minutes / 60,
        minutes % 60,
        DateFormat.is24HourFormat(context),
      ).show()
      true
    }
  }

  companion object {
    const val KEY = "preferenceReminderTime"
    const val SYSTEM_SERVICE_LISTENER = "system-service-reminder-time-preference-listener"
    private const val DEFAULT_MINUTES_OF_DAY = 20 * 60

    fun reminderTime(context: Context): LocalTime {
      val minutes = minutesOfDay(context)
      // E.g. 450 stored minutes give 7:30.
      return LocalTime(minutes / 60, minutes % 60)
    }

    private fun minutesOfDay(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY, DEFAULT_MINUTES_OF_DAY)
  }
}
