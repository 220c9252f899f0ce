/*
 * Collects pictures taken on today's month and day one to five years ago, keeping one per daily.
 * Each carries how many years back it was taken, and the list is sorted by daily name.
 */
package com.vanniktech.feature.daily.notifications

import com.vanniktech.daily.DailyDatabase
import com.vanniktech.logging.Logger
import com.vanniktech.time.localDate
import com.vanniktech.time.minusYears
import kotlinx.datetime.Clock

public class RealYearsAgoNotifications(
  private val database: DailyDatabase,
  private val logger: Logger,
  private val clock: Clock,
) : YearsAgoNotifications {
  override fun yearsAgoPictures(): List<XYearsAgoPicture> {
    val today = clock.localDate()

    // For year Y this gives the same day in years Y-1 down to Y-5.
    val pastDatesFromToday = (1..5).map { today.minusYears(it) }
    val pastDailyPictures = database.dailyPictureQueries.byDateIn(pastDatesFromToday).executeAsList()

    val xYearsAgoPictures = pastDailyPictures.map {
      XYearsAgoPicture(
        yearsAgo = today.year - it.dailyPictureDate.year,
        daily = it.daily,
        dailyPictureId = it.dailyPictureId,
        dailyPictureDate = it.dailyPictureDate,
        dailyPicturePath = it.dailyPicturePath,
        dailyName = it.dailyName,
      )
    }

    // distinctBy keeps the first picture per daily in query order, then the names are sorted Z to
    // A.
    val distinctXYearsAgoPictures = xYearsAgoPictures.distinctBy { it.daily }.sortedByDescending { it.dailyName }

    logger.i(YearsAgoNotifications.TAG, "Checking xYearsAgoPictures yielded ${distinctXYearsAgoPictures.size}")

    return distinctXYearsAgoPictures
  }
}
