@file:JvmName("DailyDatabaseImplKt")

package com.vanniktech.daily.featuredaily

import com.squareup.sqldelight.db.SqlDriver
import com.vanniktech.daily.DailyDatabase
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import kotlin.reflect.KClass

/**
 * Every call returns the same Schema object.
 */
public val KClass<DailyDatabase>.schema: SqlDriver.Schema
  get() = DailyDatabaseImpl.Schema

/**
 * Each call builds a new database object over the given driver.
 */
public fun KClass<DailyDatabase>.newInstance(
  driver: SqlDriver,
  dailyAdapter: Daily.Adapter,
  dailyPictureAdapter: DailyPicture.Adapter
): DailyDatabase = DailyDatabaseImpl(driver, dailyAdapter, dailyPictureAdapter)
