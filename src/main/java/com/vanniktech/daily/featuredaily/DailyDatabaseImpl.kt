/*
 * Sets up a database over one SqlDriver that exposes two query objects and keeps the column
 * adapters those queries use. The nested Schema creates both tables at version 2 and upgrades
 * older databases. Two extension members on KClass<DailyDatabase> give access to that schema and
 * build instances.
 */
package com.vanniktech.daily.featuredaily

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.vanniktech.daily.DailyDatabase
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import kotlin.reflect.KClass

internal class DailyDatabaseImpl(
  driver: SqlDriver,
  dailyAdapter: Daily.Adapter,
  dailyPictureAdapter: DailyPicture.Adapter
) : TransacterImpl(driver), DailyDatabase {
  /**
   * Both query objects receive this instance. Kotlin initializes properties in declaration order,
   * so these run before the init block assigns the adapters. Their constructors therefore must not
   * read dailyAdapter or dailyPictureAdapter.
   */
  override val dailyQueries: DailyQueriesImpl = DailyQueriesImpl(this, driver)

  override val dailyPictureQueries: DailyPictureQueriesImpl = DailyPictureQueriesImpl(this, driver)

  internal val dailyAdapter: Daily.Adapter

  internal val dailyPictureAdapter: DailyPicture.Adapter

  init {
    this.dailyAdapter = dailyAdapter
    this.dailyPictureAdapter = dailyPictureAdapter
  }

  public object Schema : SqlDriver.Schema {
    /**
     * Fresh databases from create already have the version-2 layout, including dailyReminder. Only
     * databases at an older version pass through migrate.
     */
    public override val version: Int
      get() = 2

    public override fun create(driver: SqlDriver): Unit {
      driver.execute(null, """
          |CREATE TABLE dailyPicture (
          |  id TEXT NOT NULL PRIMARY KEY,
          |  created INTEGER NOT NULL,
          |  date INTEGER NOT NULL,
          |  updated INTEGER NOT NULL,
          |  imagePath TEXT NOT NULL,
          |  imageWidth INTEGER NOT NULL,
          |  imageHeight INTEGER NOT NULL,
          |  daily TEXT NOT NULL,
          |  FOREIGN KEY (daily) REFERENCES daily(id)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE daily (
          |  id TEXT NOT NULL PRIMARY KEY,
          |  created INTEGER NOT NULL,
          |  name TEXT NOT NULL,
          |  updated INTEGER NOT NULL,
          |  dailyReminder INTEGER NOT NULL DEFAULT 1
          |)
          """.trimMargin(), 0)
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ): Unit {
      // Going from 1 to 2 adds the column. DEFAULT 1 fills existing rows, so NOT NULL holds. A
      // 2-to-2 call changes nothing.
      if (oldVersion <= 1 && newVersion > 1) {
        driver.execute(null, """ALTER TABLE daily ADD COLUMN dailyReminder INTEGER NOT NULL DEFAULT 1""",
            0)
      }
    }
  }
}

public val KClass<DailyDatabase>.schema: SqlDriver.Schema
  get() = DailyDatabaseImpl.Schema

public fun KClass<DailyDatabase>.newInstance(
  driver: SqlDriver,
  dailyAdapter: Daily.Adapter,
  dailyPictureAdapter: DailyPicture.Adapter
): DailyDatabase = DailyDatabaseImpl(driver, dailyAdapter, dailyPictureAdapter)
