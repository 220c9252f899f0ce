package com.vanniktech.feature.database

import com.squareup.sqldelight.ColumnAdapter
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Stores a LocalDate as its epoch day. Older rows hold the date as epoch milliseconds, which are
 * always >= 100000000 (the bound countDateNeedingMigration selects); they are read in the system
 * time zone, and writing such a row again stores the epoch day.
 */
object LocalDateAdapter : ColumnAdapter<LocalDate, Long> {
  override fun decode(databaseValue: Long) = when {
    databaseValue >= 100_000_000L -> Instant.fromEpochMilliseconds(databaseValue).toLocalDateTime(TimeZone.currentSystemDefault()).date
    else -> LocalDate.fromEpochDays(databaseValue.toInt())
  }

  override fun encode(value: LocalDate) = value.toEpochDays().toLong()
}
