/*
 * Stores the daily feature's preferences in a Settings key-value store, with each property bound
 * to one key. Two stored values are converted on read and write: the blocked ids are kept as one
 * joined string, and the display choice is kept as an enum ordinal.
 */
package com.vanniktech.feature.daily

import com.russhwolf.settings.Settings
import com.russhwolf.settings.boolean
import com.russhwolf.settings.int
import com.russhwolf.settings.nullableString

class SettingsDailyPreferences(settings: Settings) : DailyPreferences {
  override var needsToScheduleDailyReminderWorker by settings.boolean(
    "needs-to-schedule-reminder-worker",
    defaultValue = true,
  )

  override var needsToScheduleYearsAgoReminderWorker by settings.boolean(
    "needs-to-schedule-years-ago-reminder-worker",
    defaultValue = true,
  )

  override var showPreviousPictureWhenTakingOne by settings.boolean("showPreviousPictureWhenTakingOne", defaultValue = true)
  private var dailyReminderBlockedDailyIdsInternal by settings.nullableString(key = "daily-reminder-blocked-daily-ids")
  private var dailyViewDisplayInternal by settings.int("daily-view-display-index", defaultValue = -1)

  /**
   * Kept as one ';'-joined string; an empty set writes null, so reading it back gives an empty set
   * rather than a set holding one empty string.
   */
  override var dailyReminderBlockedDailyIds: Set<String>
    get() = dailyReminderBlockedDailyIdsInternal?.split(";")?.toSet().orEmpty()
    set(value) {
      dailyReminderBlockedDailyIdsInternal = value.takeIf { it.isNotEmpty() }?.joinToString(";")
    }

  override val dailyViewDisplay: DailyViewDisplay get() = DailyViewDisplay.fromInt(value = dailyViewDisplayInternal)

  override fun nextDailyViewDisplay(): DailyViewDisplay {
    // Steps to the next enum value by ordinal, and the last ordinal wraps to 0 through the modulo.
    val nextIndex = (dailyViewDisplay.ordinal + 1) % DailyViewDisplay.values().size
    val next = DailyViewDisplay.fromInt(value = nextIndex)
    // Persists the new ordinal so the next read of dailyViewDisplay returns the same value.
    dailyViewDisplayInternal = next.ordinal
    return next
  }
}
