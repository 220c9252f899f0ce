/*
 * Posts one notification for each past picture that yearsAgoNotifications returns, and schedules
 * the workers that trigger this once a day. showYearsAgoNotifications creates the channel, decodes
 * and possibly rotates each picture, and posts a notification that opens the album deep link.
 * enqueueYearsAgoReminderWorker computes the delay until a date-seeded time between 08:00 and
 * 09:59 and enqueues YearsAgoWorker as unique work. After posting, YearsAgoWorker calls
 * enqueueYearsAgoReminderWorkerScheduler, whose worker runs ten seconds later and enqueues the
 * next reminder, closing the daily loop.
 */
package com.vanniktech.feature.daily.notifications

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.vanniktech.feature.daily.DailyDependencies
import com.vanniktech.feature.daily.R
import com.vanniktech.feature.daily.file
import com.vanniktech.feature.languages.localized
import com.vanniktech.imageloader.isLandscape
import com.vanniktech.time.DateRenderer
import com.vanniktech.ui.immutableFlag
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.random.Random
import timber.log.Timber

interface YearsAgoNotifications {
  fun yearsAgoPictures(): List<XYearsAgoPicture>

  companion object {
    const val TAG = "XYearsAgoNotifications"
  }
}

/**
 * Used both to create the channel and to build every notification, so the two must stay equal.
 */
private const val channelId = "YearsAgo"

fun DailyDependencies.showYearsAgoNotifications(application: Application) {
  val localizedApplication = application.localized()
  val yearsAgoPictures = yearsAgoNotifications.yearsAgoPictures()

  if (yearsAgoPictures.isNotEmpty()) {
    // Notification channels exist only from API 26, so older versions post without one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel(
        channelId,
        localizedApplication.getString(R.string.daily_years_ago_reminder_title),
        NotificationManager.IMPORTANCE_DEFAULT,
      ).apply {
        enableVibration(false)
      }.let { notificationChannel ->
        (localizedApplication.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(notificationChannel)
      }
    }

    yearsAgoPictures.forEach { xYearsAgoPicture ->
      val largeIcon = localizedApplication.file(
        xYearsAgoPicture = xYearsAgoPicture,
      ).run {
        val decoded = BitmapFactory.decodeFile(absolutePath)
        // Here the receiver is the picture file; landscape files are rotated by 90 degrees, and
        // any other file is used as decoded.
        if (isLandscape()) {
          val matrix = Matrix()
          matrix.postRotate(90f)
          Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        } else {
          decoded
        }
      }

      // The quantity yearsAgo picks the plural form, then yearsAgo, dailyName and the rendered
      // date fill the format arguments in that order.
      val notificationText = localizedApplication.resources.getQuantityString(
        R.plurals.daily_years_ago_reminder_body,
        xYearsAgoPicture.yearsAgo,
        xYearsAgoPicture.yearsAgo,
        xYearsAgoPicture.dailyName,
        DateRenderer().renderFullDate(xYearsAgoPicture.dailyPictureDate),
      )

      // The hash of the picture's id is the notification id, so the same daily and picture pair
      // replaces its earlier notification, while different pairs normally show side by side.
      NotificationCompat.Builder(
        localizedApplication,
        channelId,
      ).setSmallIcon(R.drawable.daily_ic_notification_icon)
        .setContentTitle(notificationText)
        .setContentText(null)
        .setLargeIcon(largeIcon)
        .setAutoCancel(true)
        .setGroupSummary(false)
        .setStyle(
          NotificationCompat.BigPictureStyle().bigPicture(largeIcon).bigLargeIcon(null as Bitmap?),
        )
        .run {
          // Every notification uses request code 0, but the intents differ in their data URI, so
          // each pair gets its own PendingIntent.
          setContentIntent(
            Intent().apply {
              data = Uri.parse("daily://album?id=${xYearsAgoPicture.daily}&dailyPictureId=${xYearsAgoPicture.dailyPictureId}")
            }.let { intent ->
              PendingIntent.getActivity(
                localizedApplication,
                0,
                intent,
                immutableFlag(0),
              )
            },
          )
          build()
        }
        .let { notification ->
          (localizedApplication.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(xYearsAgoPicture.id.hashCode(), notification)
        }
    }
  } else {
    // With no pictures, nothing is posted; only this line is logged.
    Timber.tag(YearsAgoWorker.TAG).i("No showing years ago notifications")
  }
}

fun Context.enqueueYearsAgoReminderWorker(
  because: String,
  cancelAll: Boolean = true,
) {
  // YearsAgoSchedulerWorker passes false, so its call only replaces the pending reminder.
  if (cancelAll) {
    WorkManager.getInstance(this).cancelAllWorkByTag(YearsAgoWorker.TAG)
    WorkManager.getInstance(this).cancelAllWorkByTag(YearsAgoSchedulerWorker.TAG)
  }

  val now = LocalDateTime.now()
  // Daily reminder between 08:00 and 10:00, offset seeded by today's date.
  val reminderTime = LocalTime.of(8, 0)
    .plusMinutes(Random(LocalDate.now().hashCode()).nextLong(2 * 60))
  val result = now.with(reminderTime)
    .run {
      // If today's time has already passed, or is now, the reminder moves to the same time
      // tomorrow; with now at 09:00 and 08:37 picked, it runs tomorrow at 08:37.
      if (this.isBefore(now) || this.isEqual(now)) {
        plusDays(1)
      } else {
        this
      }
    }
  // Both times are read at UTC, so the difference is plain wall-clock seconds; from 07:00:00 to
  // 08:37 this gives 5820, and the floor of 1 keeps the delay positive.
  val delay: Long = max(1L, result.atOffset(ZoneOffset.UTC).toEpochSecond() - now.atOffset(ZoneOffset.UTC).toEpochSecond())

  Timber.tag(YearsAgoWorker.TAG)
    .i("Enqueue years ago reminder at $reminderTime yielded $result -> ${delay}s because $because")
  val work = OneTimeWorkRequest.Builder(YearsAgoWorker::class.java)
    .setInitialDelay(delay, TimeUnit.SECONDS)
    .setInputData(Data.Builder().putString("because", because).build())
    .build()

  // REPLACE swaps out any reminder still pending under this name, so only one stays queued.
  WorkManager.getInstance(this).enqueueUniqueWork(YearsAgoWorker.TAG, ExistingWorkPolicy.REPLACE, work)
}

fun Context.enqueueYearsAgoReminderWorkerScheduler(because: String) {
  Timber.tag(YearsAgoSchedulerWorker.TAG)
    .i("Enqueue years ago reminder scheduler in 10 seconds because $because")
  val work = OneTimeWorkRequest.Builder(YearsAgoSchedulerWorker::class.java)
    .setInitialDelay(10, TimeUnit.SECONDS)
    .setInputData(Data.Builder().putString("because", because).build())
    .build()

  // REPLACE keeps at most one scheduler pending; a repeat call within the ten seconds restarts its
  // delay.
  WorkManager.getInstance(this).enqueueUniqueWork(YearsAgoSchedulerWorker.TAG, ExistingWorkPolicy.REPLACE, work)
}
