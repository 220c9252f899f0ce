/*
 * Shape of a lastDailyPictures row: a daily's columns plus a nullable lastDailyDate.
 */
package com.vanniktech.daily.data

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

public data class LastDailyPictures(
  val id: String,
  val created: Instant,
  val name: String,
  val updated: Instant,
  val dailyReminder: Boolean,
  val lastDailyDate: LocalDate?
) {
  /**
   * A null lastDailyDate prints as the text null.
   */
  public override fun toString(): String = """
  |LastDailyPictures [
  |  id: $id
  |  created: $created
  |  name: $name
  |  updated: $updated
  |  dailyReminder: $dailyReminder
  |  lastDailyDate: $lastDailyDate
  |]
  """.trimMargin()
}
