/*
 * Declares the database as its two query groups plus transactions, with a companion whose members
 * delegate to the class's newInstance and schema extensions.
 */
package com.vanniktech.daily

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.daily.data.DailyPictureQueries
import com.vanniktech.daily.data.DailyQueries
import com.vanniktech.daily.featuredaily.newInstance
import com.vanniktech.daily.featuredaily.schema

interface DailyDatabase : Transacter {
  val dailyQueries: DailyQueries
  val dailyPictureQueries: DailyPictureQueries

  companion object {
    /**
     * invoke lets callers write DailyDatabase(driver, adapters), and the adapters convert custom
     * column types for the Daily and DailyPicture tables.
     */
    operator fun invoke(driver: SqlDriver, dailyAdapter: Daily.Adapter, dailyPictureAdapter: DailyPicture.Adapter): DailyDatabase = DailyDatabase::class.newInstance(driver, dailyAdapter, dailyPictureAdapter)
    val Schema: SqlDriver.Schema
      get() = DailyDatabase::class.schema
  }
}
