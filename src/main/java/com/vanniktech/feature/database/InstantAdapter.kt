/*
 * Maps an Instant column to a Long for SQLDelight; writing drops anything finer than a
 * millisecond, and reading returns that millisecond.
 */
package com.vanniktech.feature.database

import com.squareup.sqldelight.ColumnAdapter
import kotlinx.datetime.Instant

/**
 * Stores an Instant as its epoch milliseconds.
 */
object InstantAdapter : ColumnAdapter<Instant, Long> {
  override fun decode(databaseValue: Long) = Instant.fromEpochMilliseconds(databaseValue)

  override fun encode(value: Instant) = value.toEpochMilliseconds()
}
