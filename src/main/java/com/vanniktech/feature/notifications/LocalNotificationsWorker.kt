/*
 * Shows local notifications handed to a background job, as one summary read either from a JSON
 * file under the app's files directory or from a JSON string in the input data. The decoded
 * summary is saved to NotificationStore and its channels are set up on Android 8.0 and later. Then
 * each notification is posted, with the initial one last. Nothing is shown when no summary can be
 * decoded.
 */
package com.vanniktech.feature.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.Worker
import com.vanniktech.feature.daily.dailyDependencies

class LocalNotificationsWorker(
  context: Context,
  workerParams: WorkerParameters,
) : Worker(context, workerParams) {
  override fun doWork(): Result {
    // The inline summary string is read whenever this branch yields null: when the file name key
    // is absent, or when the file can't be read or decoded.
    val summary = inputData.getString("local_notification_file_name")?.let { name ->
      val file = applicationContext.filesDir.resolve("local-notifications").resolve(name)
      // runCatching turns a missing file or malformed JSON into null instead of failing the job.
      val summary = runCatching {
        NotificationStore.json.decodeFromString(NotificationSummary.serializer(), file.readText())
      }.getOrNull()

      // The file is deleted whether or not decoding succeeded.
      file.delete()

      summary
    } ?: inputData.getString("local_notifications_summary")?.let {
      runCatching { NotificationStore.json.decodeFromString(NotificationSummary.serializer(), it) }.getOrNull()
    }

    if (summary != null) {
      applicationContext.dailyDependencies.logger.i("LocalNotification", "Showing $summary")

      // The summary is stored before any notification is posted.
      NotificationStore.of(applicationContext).save(summary)

      val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

      // Channels of all notifications, each channel id only once.
      (summary.notifications.map { it.channel } + listOfNotNull(summary.initial?.channel))
        .distinctBy { it.id }
        .forEach { channel ->
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Returns null when no channel with this id has been created yet.
            val existingChannel = notificationManager.getNotificationChannel(channel.id)

            if (existingChannel == null) {
              val notificationChannel = NotificationChannel(channel.id, channel.name, NotificationManager.IMPORTANCE_DEFAULT)
              notificationChannel.enableVibration(channel.vibrate)
              notificationManager.createNotificationChannel(notificationChannel)
            } else {
              // Only the name is refreshed, and resubmitted so the system takes it; vibration is
              // set just when the channel is first created.
              existingChannel.name = channel.name
              notificationManager.createNotificationChannel(existingChannel)
            }
          }
        }

      // autoCancel: with an initial entry and exactly one notification it is true; with two
      // notifications, or no initial entry, it is false.
      summary.notifications.forEach { notification ->
        notificationManager.notify(
          notification.notificationId,
          NotificationFactory.create(
            notificationData = notification,
            context = applicationContext,
            customIcon = R.drawable.ic_launcher_foreground,
            autoCancel = summary.initial != null && summary.notifications.size == 1,
          ),
        )
      }

      // The initial notification is posted after the others and always auto-cancels.
      summary.initial?.let { initialData ->
        notificationManager.notify(
          initialData.notificationId,
          NotificationFactory.create(
            notificationData = initialData,
            context = applicationContext,
            customIcon = R.drawable.ic_launcher_foreground,
            autoCancel = true,
          ),
        )
      }
    }

    // Reports success even when nothing was decoded, so WorkManager does not retry the work.
    return Result.success()
  }
}
