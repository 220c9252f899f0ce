/*
 * Holds one query row that joins a daily picture's date, path and id with its daily and that
 * daily's name.
 */
package com.vanniktech.daily.data

import kotlinx.datetime.LocalDate

data class ByDateIn(
  val dailyPictureDate: LocalDate,
  val daily: String,
  val dailyPicturePath: String,
  val dailyPictureId: String,
  val dailyName: String,
) {
  /**
   * trimMargin strips the leading pipes, so each field prints on its own indented line.
   */
  override fun toString(): String = """
  |ByDateIn [
  |  dailyPictureDate: $dailyPictureDate
  |  daily: $daily
  |  dailyPicturePath: $dailyPicturePath
  |  dailyPictureId: $dailyPictureId
  |  dailyName: $dailyName
  |]
  """.trimMargin()
}
