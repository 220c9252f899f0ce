/*
 * Declares the operations on daily records and follows the same pattern as the picture queries.
 * Reads return a Query of Daily, LastDailyPictures or a mapper-built T, and writes return nothing.
 */
package com.vanniktech.daily.data

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

public interface DailyQueries : Transacter {
  public fun all(): Query<Daily>

  public fun <T : Any> all(mapper: (
    id: String,
    created: Instant,
    name: String,
    updated: Instant,
    dailyReminder: Boolean
  ) -> T): Query<T>

  public fun byId(id: String): Query<Daily>

  public fun <T : Any> byId(id: String, mapper: (
    id: String,
    created: Instant,
    name: String,
    updated: Instant,
    dailyReminder: Boolean
  ) -> T): Query<T>

  /**
   * Each row adds lastDailyDate to the daily's columns. The value is nullable, so callers must
   * handle a daily without one.
   */
  public fun lastDailyPictures(): Query<LastDailyPictures>

  public fun <T : Any> lastDailyPictures(mapper: (
    id: String,
    created: Instant,
    name: String,
    updated: Instant,
    dailyReminder: Boolean,
    lastDailyDate: LocalDate?
  ) -> T): Query<T>

  public fun upsert(daily: Daily)

  public fun deleteById(id: String)

  public fun deleteAll()

  /**
   * Sets the same reminder flag on every listed id in one call.
   */
  public fun updateDailyReminderByIds(dailyReminder: Boolean, ids: Collection<String>)
}
