/*
 * Persisted settings for the daily feature: reminder-worker scheduling flags, daily ids blocked
 * from reminders and the list layout.
 */
package com.vanniktech.feature.daily

interface DailyPreferences {

  var showPreviousPictureWhenTakingOne: Boolean
  var needsToScheduleDailyReminderWorker: Boolean
  var needsToScheduleYearsAgoReminderWorker: Boolean

  var dailyReminderBlockedDailyIds: Set<String>

  val dailyViewDisplay: DailyViewDisplay

  fun nextDailyViewDisplay(): DailyViewDisplay
}
