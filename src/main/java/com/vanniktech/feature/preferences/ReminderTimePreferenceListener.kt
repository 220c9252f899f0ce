package com.vanniktech.feature.preferences

import com.vanniktech.time.LocalTime

/**
 * Implemented by the application and served as "system-service-reminder-time-preference-listener".
 */
interface ReminderTimePreferenceListener {
  fun onReminderTimeChanged(time: LocalTime)
}
