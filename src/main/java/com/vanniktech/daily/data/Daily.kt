/*
 * Models a daily with its id, name, reminder flag, and creation and update instants.
 */
package com.vanniktech.daily.data

import com.squareup.sqldelight.ColumnAdapter
import kotlinx.datetime.Instant

data class Daily(
  val id: String,
  val created: Instant,
  val name: String,
  val updated: Instant,
  val dailyReminder: Boolean,
) {
  override fun toString(): String = """
  |Daily [
  |  id: $id
  |  created: $created
  |  name: $name
  |  updated: $updated
  |  dailyReminder: $dailyReminder
  |]
  """.trimMargin()

  /**
   * Bundles the column adapters that convert the two Instant fields to and from stored Long
   * values.
   */
  class Adapter(val createdAdapter: ColumnAdapter<Instant, Long>, val updatedAdapter: ColumnAdapter<Instant, Long>)
}
