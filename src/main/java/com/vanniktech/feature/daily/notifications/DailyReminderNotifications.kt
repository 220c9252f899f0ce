/*
 * Posts and clears reminder notifications and schedules the WorkManager jobs behind them.
 * showDailyNotifications posts one group summary plus one notification per missing daily.
 * cancelDailyNotification removes a daily's notification, and removes the summary once nothing is
 * missing. enqueueDailyReminderWorker delays DailyNotificationWorker until the next reminder time.
 * enqueueDailyReminderWorkerScheduler starts the scheduler worker ten seconds later. Each is
 * enqueued as unique work named after its worker's TAG value.
 */
package com.vanniktech.feature.daily.notifications

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.PRIORITY_DEFAULT
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.vanniktech.feature.daily.DailyDependencies
import com.vanniktech.feature.daily.R
import com.vanniktech.feature.daily.dailyDependencies
import com.vanniktech.feature.languages.localized
import com.vanniktech.feature.mainIntent
import com.vanniktech.feature.preferences.ReminderTimePreference
import com.vanniktech.time.LocalTime
import com.vanniktech.time.toJavaLocalTime
import com.vanniktech.ui.immutableFlag
import com.vanniktech.ui.styledAttributeColor
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import timber.log.Timber

/**
 * Serves three roles: the channel id, the group key, and, through hashCode, the notification id of
 * the group summary.
 */
private const val channelId = "ReminderNotification"

internal fun Context.cancelDailyNotification(dailyId: String) {
  val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  // Uses the same dailyId.hashCode() id that showDailyNotifications posts with, so this removes
  // exactly that daily's notification.
  notificationManager.cancel(dailyId.hashCode())

  // Id of the group summary notification.
  if (dailyDependencies.dailyNotifications.missingDailys().isEmpty()) notificationManager.cancel(channelId.hashCode())
}

/**
 * Does nothing beyond a log line when no daily is missing. Otherwise the summary text is the names
 * joined with ", ", for example "Run, Read".
 */
internal fun DailyDependencies.showDailyNotifications(application: Application) {
  val context = application.localized()
  val missingDailys = dailyNotifications.missingDailys()
  if (missingDailys.isNotEmpty()) {
    val channelTitle = context.getString(R.string.daily_reminder)
    val dailys = missingDailys.joinToString { it.name }
    Timber.tag(TAG).i("Showing daily notifications for $dailys")

    // Notification channels exist only from API 26. Creating a channel whose id already exists
    // does not reset its importance.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel = NotificationChannel(channelId, channelTitle, IMPORTANCE_DEFAULT).apply {
        enableVibration(false)
      }

      val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.createNotificationChannel(channel)
    }

    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The group summary bundles the per-daily notifications, which share the same group key, and
    // opens the main screen on tap.
    val notification = NotificationCompat.Builder(context, channelId)
      .setContentTitle(channelTitle)
      .setContentText(dailys)
      .setSmallIcon(R.drawable.daily_ic_notification_icon)
      .setColor(context.styledAttributeColor(com.google.android.material.R.attr.colorSecondary))
      .setPriority(PRIORITY_DEFAULT)
      .setStyle(
        NotificationCompat.BigTextStyle()
          .setBigContentTitle(channelTitle)
          .setSummaryText(dailys),
      )
      .setGroup(channelId)
      .setGroupSummary(true)
      .setWhen(context.dailyDependencies.clock.now().toEpochMilliseconds())
      .setContentIntent(PendingIntent.getActivity(context, 0, context.mainIntent, immutableFlag(0)))
      .build()

    notificationManager.notify(channelId.hashCode(), notification)

    for (daily in missingDailys) {
      val dailyId = daily.id
      // The seed combines today's date with the daily id, so repeated runs on the same day pick
      // the same text for a daily, while the text can change on another day.
      val random = Random(LocalDate.now().hashCode() * dailyId.hashCode())
      // One entry of the string array is picked and formatted with the daily's name as its
      // argument.
      val text = context.resources.getStringArray(R.array.daily_reminder_notification_text)
        .random(random)
        .format(daily.name)

      val notification = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.daily_ic_notification_icon)
        .setColor(context.styledAttributeColor(com.google.android.material.R.attr.colorSecondary))
        .setPriority(PRIORITY_DEFAULT)
        .setContentTitle(text)
        .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(text))
        .setAutoCancel(false)
        .setGroupSummary(false)
        .setGroup(channelId)
        .setWhen(context.dailyDependencies.clock.now().toEpochMilliseconds())
        .setContentIntent(
          PendingIntent.getActivity(
            context,
            0,
            Intent().apply { data = Uri.parse("daily://album?id=$dailyId") },
            immutableFlag(0),
          ),
        )
        .build()

      notificationManager.notify(dailyId.hashCode(), notification)
    }
  } else {
    Timber.tag(TAG).i("No missing dailys")
  }
}

/**
 * Defaults to the stored reminder time and, unless cancelAll is false, first cancels work under
 * both tags.
 */
internal fun Context.enqueueDailyReminderWorker(
  because: String,
  localTime: LocalTime = ReminderTimePreference.reminderTime(applicationContext),
  cancelAll: Boolean = true,
) {
  val workManager = WorkManager.getInstance(this)

  if (cancelAll) {
    workManager.cancelAllWorkByTag(TAG)
    workManager.cancelAllWorkByTag(TAG_SCHEDULER)
  }

  val nowDateTime = LocalDateTime.now()
  // Next occurrence of the reminder time, today or tomorrow.
  val reminderDateTime = nowDateTime.with(localTime.toJavaLocalTime()).let {
    // Using <= sends a reminder time equal to now to tomorrow. At 20:00 with 08:00 the run lands
    // tomorrow at 08:00, a 43200 s wait. With 21:30 it lands today, a 5400 s wait.
    if (it <= nowDateTime) it.plusDays(1) else it
  }
  // Both local date-times are placed at the same offset, so the difference is the plain wall-clock
  // gap in whole seconds.
  val duration = reminderDateTime.atOffset(ZoneOffset.UTC).toEpochSecond() - nowDateTime.atOffset(ZoneOffset.UTC).toEpochSecond()
  // Keeps the delay positive even when truncation to whole seconds yields 0.
  val safeDuration = duration.coerceAtLeast(1)
  Timber.tag(TAG).i("Enqueue daily reminder at $localTime yielded $reminderDateTime -> ${safeDuration}s because $because")

  val request = OneTimeWorkRequest.Builder(DailyNotificationWorker::class.java)
    .setInitialDelay(safeDuration, TimeUnit.SECONDS)
    .setInputData(Data.Builder().putString("because", because).build())
    .build()

  // REPLACE cancels any pending or running work with this unique name, so at most one reminder is
  // queued.
  workManager.enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, request)
}

/**
 * Matches DailyNotificationWorker.TAG, which is also used as the unique work name.
 */
private const val TAG = "ReminderNotification"

internal fun Context.enqueueDailyReminderWorkerScheduler(because: String) {
  // The fixed ten-second delay places the re-scheduling after the reminder has run.
  Timber.tag(TAG_SCHEDULER).i("Enqueue daily reminder scheduler in 10 seconds because $because")

  val request = OneTimeWorkRequest.Builder(DailyNotificationSchedulerWorker::class.java)
    .setInitialDelay(10, TimeUnit.SECONDS)
    .setInputData(Data.Builder().putString("because", because).build())
    .build()

  WorkManager.getInstance(this).enqueueUniqueWork(TAG_SCHEDULER, ExistingWorkPolicy.REPLACE, request)
}

/**
 * Matches DailyNotificationSchedulerWorker.TAG.
 */
private const val TAG_SCHEDULER = "ReminderNotificationScheduler"
