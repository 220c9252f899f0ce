/*
 * Returns the dailys with reminders enabled whose latest picture is not dated today.
 */
package com.vanniktech.feature.daily.notifications

import com.vanniktech.daily.DailyDatabase
import com.vanniktech.daily.data.Daily
import com.vanniktech.time.isToday

public class RealDailyNotifications(
  private val database: DailyDatabase,
) : DailyNotifications {
  override fun missingDailys(): List<Daily> {
    return database.dailyQueries
      .lastDailyPictures()
      .executeAsList()
      .asSequence()
      .filter { it.dailyReminder }
      .filterNot { it.lastDailyDate?.isToday() ?: false }
      .map { Daily(it.id, it.created, it.name, it.updated, it.dailyReminder) }
      .toList()
  }
}
