/*
 * Builds the DailyDatabase over the given driver, registering the column adapters that map stored
 * values to Instant and LocalDate.
 */
package com.vanniktech.feature.daily.data

import com.squareup.sqldelight.db.SqlDriver
import com.vanniktech.daily.DailyDatabase
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.database.InstantAdapter
import com.vanniktech.feature.database.LocalDateAdapter

internal fun createQueryWrapper(driver: SqlDriver) = DailyDatabase(
  driver,
  Daily.Adapter(InstantAdapter, InstantAdapter),
  DailyPicture.Adapter(InstantAdapter, LocalDateAdapter, InstantAdapter),
)
