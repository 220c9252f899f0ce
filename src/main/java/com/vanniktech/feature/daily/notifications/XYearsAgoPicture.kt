/*
 * Immutable record of one past picture; its combined key identifies the notification posted for
 * it.
 */
package com.vanniktech.feature.daily.notifications

import kotlinx.datetime.LocalDate

data class XYearsAgoPicture(
  val yearsAgo: Int,
  val daily: String,
  val dailyPictureId: String,
  val dailyPictureDate: LocalDate,
  val dailyPicturePath: String,
  val dailyName: String,
) {
  /**
   * Joins daily and picture id with a dash; for example, "a" and "7" give "a-7".
   */
  val id = daily + "-" + dailyPictureId
}
