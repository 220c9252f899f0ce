/*
 * Exercises reminder scheduling, notification posting, the local-notification worker and log
 * routing against the app as Robolectric starts it before each test. A test that enqueues work
 * first calls testWorkManager, so the work lands in a test WorkManager with a synchronous executor
 * instead of the one the app start already used. runDelayed then uses the test driver to mark a
 * pending unique work's initial delay as met, so the worker runs at once and the assertions that
 * follow see its notifications and follow-up work. album and picture write rows through the app's
 * query wrapper. Those rows are what the reminder workers read.
 */
package com.vanniktech.daily

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.daily.dailyDependencies
import com.vanniktech.feature.daily.notifications.enqueueDailyReminderWorker
import com.vanniktech.feature.daily.notifications.enqueueDailyReminderWorkerScheduler
import com.vanniktech.feature.daily.notifications.enqueueYearsAgoReminderWorker
import com.vanniktech.feature.notifications.LocalNotificationsWorker
import com.vanniktech.feature.notifications.NotificationChannelData
import com.vanniktech.feature.notifications.NotificationData
import com.vanniktech.feature.notifications.NotificationStore
import com.vanniktech.feature.notifications.NotificationSummary
import com.vanniktech.feature.preferences.ReminderTimePreferenceListener
import com.vanniktech.time.LocalTime
import com.vanniktech.time.localDate
import com.vanniktech.time.minusYears
import java.io.File
import java.time.LocalDateTime
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
  private val app: Application = RuntimeEnvironment.getApplication()
  /**
   * A getter, so every access reads app.dailyDependencies again rather than keeping the value seen
   * when the test instance was built.
   */
  private val dependencies get() = app.dailyDependencies
  /**
   * The shadow exposes what was posted to the notification manager, by id or as a whole list.
   */
  private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
  /**
   * Both are taken once per test instance, so every album, picture and expected date in one test
   * shares the same clock reading.
   */
  private val now = Clock.System.now()
  private val today = Clock.System.localDate()

  /** The app started before the test with the WorkManager it reached; from here on, the test one. */
  private fun testWorkManager(): WorkManager {
    // With SynchronousExecutor, work runs on the calling thread as soon as its delay is met, so
    // runDelayed returns only after the worker and anything it enqueues have run.
    WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    return WorkManager.getInstance(app)
  }

  /**
   * Blocks on the future and returns every WorkInfo under the unique name. Finished entries can
   * appear beside a pending one, which is why several callers filter by state.
   */
  private fun WorkManager.unique(name: String) = getWorkInfosForUniqueWork(name).get()

  /** Runs the pending unique work [name] now, as its delay had passed. */
  private fun WorkManager.runDelayed(name: String) {
    // single throws unless exactly one entry under the name is ENQUEUED, so calling this with
    // nothing pending fails the test.
    WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(unique(name).single { it.state == WorkInfo.State.ENQUEUED }.id)
  }

  /**
   * The trailing true is the dailyReminder flag, so each album made here takes part in reminders.
   */
  private fun album(id: String, name: String) = dependencies.queryWrapper.dailyQueries.upsert(Daily(id, now, name, now, true))

  /**
   * Id and image path both derive from album and date, for example album "a" on 2024-01-05 gives
   * id "a-2024-01-05" and path "daily/a/2024-01-05.jpg". The row is upserted and returned.
   */
  private fun picture(album: String, date: LocalDate) =
    DailyPicture("$album-$date", now, date, now, "daily/$album/$date.jpg", 40, 30, album).also { dependencies.queryWrapper.dailyPictureQueries.upsert(it) }

  /**
   * If the title extra is missing, Kotlin's toString on null yields "null" rather than throwing.
   */
  private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

  @Test fun appStartEnqueuesRemindersOnceAndSwitchesBlockedRemindersOff() {
    val started = WorkManager.getInstance(app)
    // The app start that ran before the test left exactly one ENQUEUED entry under each of the two
    // names, and it cleared the scheduling flag checked next.
    listOf("ReminderNotification", "YearsAgo").forEach { assertEquals(listOf(WorkInfo.State.ENQUEUED), started.unique(it).map { info -> info.state }) }
    assertFalse(dependencies.preferences.needsToScheduleDailyReminderWorker)

    // The next start: its flags are down, so nothing is enqueued; blocked albums lose their reminder.
    album("a", "Alpha")
    dependencies.preferences.dailyReminderBlockedDailyIds = setOf("a")
    // A fresh test WorkManager holds no work, so anything seen after the second onCreate must come
    // from that start alone.
    val next = testWorkManager()
    app.onCreate()
    assertTrue(next.unique("ReminderNotification").isEmpty() && next.unique("YearsAgo").isEmpty())
    // The blocked album's reminder is switched off, and then the blocked set is emptied.
    assertFalse(dependencies.queryWrapper.dailyQueries.byId("a").executeAsOne().dailyReminder)
    assertTrue(dependencies.preferences.dailyReminderBlockedDailyIds.isEmpty())
  }

  @Test fun reminderTimeChangeEnqueuesTheReminderForItsNextOccurrence() {
    val workManager = testWorkManager()
    val listener = app.getSystemService("system-service-reminder-time-preference-listener") as ReminderTimePreferenceListener
    val inTwoHours = LocalDateTime.now().plusHours(2)
    // LocalTime keeps only hour and minute, so the seconds of the current time are lost. For
    // example, at 10:15:40 the target is 12:15, a delay of 7160 s, which is why the range runs
    // down to 61 s below two hours.
    listener.onReminderTimeChanged(LocalTime(inTwoHours.hour, inTwoHours.minute))
    val delay = workManager.unique("ReminderNotification").single().initialDelayMillis / 1000
    assertTrue("$delay", delay in 2 * 3600 - 61..2 * 3600)

    // A time already passed today is tomorrow's.
    val anHourAgo = LocalDateTime.now().minusHours(1)
    listener.onReminderTimeChanged(LocalTime(anHourAgo.hour, anHourAgo.minute))
    // The first reminder can still be listed under the same name, so only the ENQUEUED entry is
    // read.
    val later = workManager.unique("ReminderNotification").single { it.state == WorkInfo.State.ENQUEUED }.initialDelayMillis / 1000
    // An hour ago today maps to the same time tomorrow, 23 hours ahead less the dropped seconds.
    assertTrue("$later", later in 23 * 3600 - 61..23 * 3600)
  }

  @Test fun dailyReminderPostsSummaryAndOneNotificationPerAlbumMissingToday() {
    val workManager = testWorkManager()
    album("a", "Alpha")
    album("b", "Beta")
    // Alpha has today's picture and Beta only yesterday's, so Beta is the one album missing today.
    picture("a", today)
    picture("b", today.minus(1, DateTimeUnit.DAY))
    app.enqueueDailyReminderWorker("test")
    workManager.runDelayed("ReminderNotification")

    // The two notifications are the summary and the one for Beta.
    assertEquals(2, notifications.allNotifications.size)
    val summary = notifications.getNotification(-1537558883)
    // The summary's text names the albums missing a picture today, here only Beta.
    assertEquals("Beta", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    assertEquals(DailyMainActivity::class.java.name, shadowOf(summary.contentIntent).savedIntent.component?.className)
    // Per-album reminders use the album id's hashCode as notification id.
    val album = notifications.getNotification("b".hashCode())
    assertTrue(album.title(), album.title().contains("Beta"))
    assertEquals("daily://album?id=b", shadowOf(album.contentIntent).savedIntent.dataString)
    // The next reminder is armed by the scheduler.
    assertEquals(WorkInfo.State.ENQUEUED, workManager.unique("ReminderNotificationScheduler").single().state)
  }

  @Test fun dailyReminderWithNoAlbumMissingPostsNothing() {
    val workManager = testWorkManager()
    album("a", "Alpha")
    picture("a", today)
    app.enqueueDailyReminderWorker("test")
    workManager.runDelayed("ReminderNotification")
    // Every album already has today's picture, so not even the summary is posted.
    assertTrue(notifications.allNotifications.isEmpty())
  }

  @Test fun schedulersReEnqueueTheirReminders() {
    val workManager = testWorkManager()
    app.enqueueDailyReminderWorkerScheduler("test")
    // Running the scheduler enqueues a new ReminderNotification work.
    workManager.runDelayed("ReminderNotificationScheduler")
    assertEquals(WorkInfo.State.ENQUEUED, workManager.unique("ReminderNotification").single().state)

    // The years-ago worker arms its scheduler, which enqueues the next years-ago reminder.
    app.enqueueYearsAgoReminderWorker("test")
    workManager.runDelayed("YearsAgo")
    workManager.runDelayed("YearsAgoScheduler")
    // The years-ago work that already ran stays listed as SUCCEEDED, so the check looks at the
    // other entry, the one the scheduler enqueued.
    assertEquals(WorkInfo.State.ENQUEUED, workManager.unique("YearsAgo").single { it.state != WorkInfo.State.SUCCEEDED }.state)
  }

  @Test fun yearsAgoReminderPostsThePictureOfAYearAgoToday() {
    val workManager = testWorkManager()
    album("a", "Alpha")
    // The picture is dated exactly one year before today, the date the years-ago worker looks for.
    val picture = picture("a", today.minusYears(1))
    // A real JPEG is written at the picture's image path so the notification can carry it as its
    // large icon.
    File(app.filesDir, picture.imagePath).apply { parentFile!!.mkdirs() }.outputStream().use {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }
    // A second picture in the same month a year ago, on day 1, or on day 2 when the target date is
    // itself the 1st. For example, for 2024-03-01 it lands on 2024-03-02, so it never matches and
    // only one notification is expected.
    picture("a", today.minusYears(1).let { LocalDate(it.year, it.monthNumber, if (it.dayOfMonth == 1) 2 else 1) })
    app.enqueueYearsAgoReminderWorker("test")
    workManager.runDelayed("YearsAgo")

    val notification = notifications.allNotifications.single()
    assertTrue(notification.title(), notification.title().contains("Alpha"))
    assertNotNull(notification.getLargeIcon())
    assertEquals("daily://album?id=a&dailyPictureId=${picture.id}", shadowOf(notification.contentIntent).savedIntent.dataString)
    // This notification's id is the hashCode of the album id, a dash and the picture id.
    assertEquals(notification, notifications.getNotification("a-${picture.id}".hashCode()))
  }

  @Test fun localNotificationsWorkerPostsTheSummaryOfItsFileAndDeletesIt() {
    val channel = NotificationChannelData("news", "News", vibrate = true)
    val summary = NotificationSummary(
      notifications = listOf(NotificationData(1, channel, "One")),
      initial = NotificationData(2, channel, "Welcome", "Hello"),
    )
    val file = File(app.filesDir, "local-notifications/summary.json").apply { parentFile!!.mkdirs() }
    // The summary is written as JSON in the format NotificationStore reads, under
    // local-notifications, where the worker looks up the file name given as input.
    file.writeText(NotificationStore.json.encodeToString(NotificationSummary.serializer(), summary))

    // The worker is built and run directly, without any WorkManager.
    val worker = TestListenableWorkerBuilder.from(app, LocalNotificationsWorker::class.java)
      .setInputData(workDataOf("local_notification_file_name" to "summary.json"))
      .build()
    assertEquals(ListenableWorker.Result.success(), worker.doWork())

    // The worker deletes its input file once it has posted the notifications.
    assertFalse(file.exists())
    // The first argument of each NotificationData is used as its notification id.
    assertEquals(listOf("One", "Welcome"), listOf(1, 2).map { notifications.getNotification(it).title() })
    // With an initial one beside a single notification, both cancel on tap.
    assertTrue(listOf(1, 2).all { notifications.getNotification(it).flags and Notification.FLAG_AUTO_CANCEL != 0 })
    // The channel described in the JSON is created with vibration on.
    assertTrue(app.getSystemService(NotificationManager::class.java).getNotificationChannel("news").shouldVibrate())
  }

  @Test fun logsGoToOneFileUnderFilesDirLogsAndWarningsToCrashReports() {
    val logs = File(app.filesDir, "logs")
    // The app start before the test has already logged its reminder enqueueing into the one file
    // in the logs directory.
    assertTrue(logs.listFiles()!!.single().readText().contains("Enqueue daily reminder"))

    // After an older log file is added and two more lines are logged, only one file remains, and
    // it holds the new warning.
    File(logs, "2000-01-01.log").writeText("older")
    Timber.tag("Test").w("warned")
    Timber.tag("Test").i("informed")
    assertTrue(logs.listFiles()!!.single().readText().contains("W/Test: warned"))
    val crashLogs = FirebaseCrashlytics.getInstance().logs()
    // Warnings are forwarded to the crash-report log, while info lines are not.
    assertTrue(crashLogs.contains("Test: warned") && !crashLogs.contains("Test: informed"))
  }
}
