/*
 * Wires the daily feature's shared objects from a SQL driver, a settings factory and configuration
 * values. One database wrapper is built from the driver and handed to the migrater and both
 * notification implementations, so they all read and write the same database. Preferences wrap a
 * new Settings created by the factory. The clock defaults to the system clock and goes only to the
 * years-ago notifications.
 */
package com.vanniktech.feature.daily

import com.russhwolf.settings.Settings
import com.squareup.sqldelight.db.SqlDriver
import com.vanniktech.daily.DailyDatabase
import com.vanniktech.feature.AppConfiguration
import com.vanniktech.feature.daily.data.createQueryWrapper
import com.vanniktech.feature.daily.notifications.DailyNotifications
import com.vanniktech.feature.daily.notifications.RealDailyNotifications
import com.vanniktech.feature.daily.notifications.RealYearsAgoNotifications
import com.vanniktech.feature.daily.notifications.YearsAgoNotifications
import com.vanniktech.logging.Logger
import kotlinx.datetime.Clock

class DailyDependencies(
  sqlDriver: SqlDriver,
  settingsFactory: Settings.Factory,
  val appConfiguration: AppConfiguration,
  val bannerHomeId: String,
  val interstitialHomeId: String,
  val bannerDailyId: String,
  val interstitialDailyId: String,
  val rewardedInterstitialUnlimitedPicturesId: String,
  val logger: Logger,
  val clock: Clock = Clock.System,
) {
  val queryWrapper: DailyDatabase = createQueryWrapper(sqlDriver)
  val migrater = DailyMigrater(queryWrapper)
  val preferences: DailyPreferences = SettingsDailyPreferences(settingsFactory.create())
  val dailyNotifications: DailyNotifications = RealDailyNotifications(queryWrapper)
  val yearsAgoNotifications: YearsAgoNotifications = RealYearsAgoNotifications(queryWrapper, logger, clock)
}

/**
 * Path segment below the root directory under which each daily gets its own folder, as built by
 * dailyDirectory.
 */
const val DAILY_DIRECTORY = "daily/"
const val IMAGE_ENDING = ".jpg"

const val DATABASE_DAILYS_JSON_NAME = "daily.json"
const val DATABASE_DAILY_PICTURES_JSON_NAME = "dailyPicture.json"
