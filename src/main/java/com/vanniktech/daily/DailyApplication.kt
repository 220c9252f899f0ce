/*
 * Builds the app's shared dependencies lazily and hands them to other code through keyed
 * getSystemService lookups. onCreate plants logging trees and sets up night mode, ads and
 * shortcuts. It then does one-shot work flagged in preferences: scheduling reminder workers and
 * switching off reminders for blocked daily ids. As the registered ReminderTimePreferenceListener
 * it reschedules the daily reminder worker when the time changes, and it also supplies the
 * WorkManager configuration.
 */
package com.vanniktech.daily

import android.app.Application
import android.os.StrictMode
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import com.russhwolf.settings.SharedPreferencesSettings
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.vanniktech.feature.AppConfiguration
import com.vanniktech.feature.ads.AdsDelegateFactory
import com.vanniktech.feature.ads.SYSTEM_SERVICE_AD_DELEGATE_FACTORY
import com.vanniktech.feature.ads.initializeAds
import com.vanniktech.feature.daily.DailyDependencies
import com.vanniktech.feature.daily.SYSTEM_SERVICE_DAILY_DATABASE
import com.vanniktech.feature.daily.SYSTEM_SERVICE_DAILY_DEPENDENCIES
import com.vanniktech.feature.daily.notifications.enqueueDailyReminderWorker
import com.vanniktech.feature.daily.notifications.enqueueYearsAgoReminderWorker
import com.vanniktech.feature.isDebug
import com.vanniktech.feature.preferences.NightModePreference
import com.vanniktech.feature.preferences.ReminderTimePreference
import com.vanniktech.feature.preferences.ReminderTimePreferenceListener
import com.vanniktech.feature.rating.RealAppRating
import com.vanniktech.feature.rating.SYSTEM_SERVICE_APP_RATING
import com.vanniktech.imageloader.picasso.PicassoImageLoader
import com.vanniktech.logging.AndroidLogger
import com.vanniktech.logging.DebugTree
import com.vanniktech.logging.FileLoggingTree
import com.vanniktech.logging.firebase.FirebaseCrashlyticsTree
import com.vanniktech.time.LocalTime
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import kotlin.LazyThreadSafetyMode
import timber.log.Timber

internal class DailyApplication : Application(), ReminderTimePreferenceListener, Configuration.Provider {
  /**
   * LazyThreadSafetyMode.NONE skips synchronisation, so every lazy here assumes its first access
   * comes from a single thread; the SQLite database lives in the file Daily.db.
   */
  private val dailyDependencies by lazy(LazyThreadSafetyMode.NONE) {
    DailyDependencies(
        AndroidSqliteDriver(DailyDatabase.Schema, this, "Daily.db"),
        SharedPreferencesSettings.Factory(this),
        AppConfiguration(BuildConfig.APPLICATION_ID, BuildConfig.VERSION_NAME, BuildConfig.DEBUG),
        "ADMOB_AD_UNIT_ID_1",
        "ADMOB_AD_UNIT_ID_2",
        "ADMOB_AD_UNIT_ID_3",
        "ADMOB_AD_UNIT_ID_4",
        "ADMOB_AD_UNIT_ID_5",
        AndroidLogger
    )
  }
  private val shortcuts by lazy(LazyThreadSafetyMode.NONE) { DailyAndroidShortcuts(this) }
  /**
   * Takes its settings from a freshly built factory's create() rather than from
   * dailyDependencies.preferences, but shares the dependencies' clock.
   */
  private val appRating by lazy(LazyThreadSafetyMode.NONE) { RealAppRating(SharedPreferencesSettings.Factory(this).create(), dailyDependencies.clock) }
  private val fileLoggingTree by lazy(LazyThreadSafetyMode.NONE) {
    // Debug builds keep DEBUG entries and up, other builds only INFO and up; maxFiles = 1 keeps a
    // single log file under filesDir/logs/.
    FileLoggingTree(File(filesDir, "logs/"), minimumPriority = if (isDebug) Log.DEBUG else Log.INFO, maxFiles = 1)
  }

  /**
   * This is the same object as dailyDependencies.queryWrapper, exposed under
   * SYSTEM_SERVICE_DAILY_DATABASE.
   */
  private val database by lazy(LazyThreadSafetyMode.NONE) {
    dailyDependencies.queryWrapper
  }

  override fun onCreate() {
    super.onCreate()

    // StrictMode uses penaltyLog only, so violations are reported in debug builds but do not crash
    // the app.
    if (isDebug) {
      Timber.plant(DebugTree())
      StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
      StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build())
    }

    // The Crashlytics and file trees are planted in every build type, not just debug.
    Timber.plant(FirebaseCrashlyticsTree())
    Timber.plant(fileLoggingTree)

    NightModePreference.setUp(this)
    initializeAds()
    shortcuts.wireUp()

    // The flag is cleared before enqueueing, so the worker is enqueued once per time something
    // sets the flag, not on every start.
    if (dailyDependencies.preferences.needsToScheduleDailyReminderWorker) {
      dailyDependencies.preferences.needsToScheduleDailyReminderWorker = false
      enqueueDailyReminderWorker("Application#onCreate")
    }

    if (dailyDependencies.preferences.needsToScheduleYearsAgoReminderWorker) {
      dailyDependencies.preferences.needsToScheduleYearsAgoReminderWorker = false
      enqueueYearsAgoReminderWorker("Application#onCreate")
    }

    // Ids gathered in preferences get their daily reminder switched off in one update, and then
    // the set is emptied so the update isn't repeated; an empty set skips the query.
    val blockedIds = dailyDependencies.preferences.dailyReminderBlockedDailyIds

    if (blockedIds.isNotEmpty()) {
      dailyDependencies.queryWrapper.dailyQueries.updateDailyReminderByIds(false, blockedIds)
      dailyDependencies.preferences.dailyReminderBlockedDailyIds = setOf()
    }
  }

  /**
   * Lazy-backed keys return one instance per application, while each "image-loader" lookup builds
   * a new PicassoImageLoader; any unknown name falls through to the framework.
   */
  override fun getSystemService(name: String): Any? = when (name) {
    SYSTEM_SERVICE_DAILY_DEPENDENCIES -> dailyDependencies
    SYSTEM_SERVICE_DAILY_DATABASE -> database
    "IsDebug" -> BuildConfig.DEBUG
    SYSTEM_SERVICE_APP_RATING -> appRating
    SYSTEM_SERVICE_AD_DELEGATE_FACTORY -> AdsDelegateFactory
    "image-loader" -> PicassoImageLoader()
    "system-service-file-logging-tree" -> fileLoggingTree
    // Lets ReminderTimePreference find its listener, which is this application.
    ReminderTimePreference.SYSTEM_SERVICE_LISTENER -> this
    else -> super.getSystemService(name)
  }

  /**
   * Re-enqueues the daily reminder worker for the new time, with the because string recording the
   * cause.
   */
  override fun onReminderTimeChanged(time: LocalTime) {
    enqueueDailyReminderWorker(because = "onReminderTimeChanged", localTime = time)
  }

  /**
   * WorkManager initialises itself on demand from this where its start-up provider has not run first.
   */
  override val workManagerConfiguration: Configuration
    get() = Configuration.Builder().build()

  companion object {
    // Runs once when the class loads, before onCreate. It enables vector drawables from resources
    // and sends otherwise unhandled RxJava errors to a warning log tagged RxJava instead of the
    // default handler.
    init {
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
      RxJavaPlugins.setErrorHandler { Timber.tag("RxJava").w(it) }
    }
  }
}
