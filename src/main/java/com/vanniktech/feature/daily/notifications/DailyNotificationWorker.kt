/*
 * Shows the reminder notifications for dailys that still lack a picture. It then hands off to the
 * scheduler worker, which re-enqueues this worker for the next reminder time, so the two workers
 * form a daily loop.
 */
package com.vanniktech.feature.daily.notifications

import android.app.Application
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.vanniktech.feature.daily.dailyDependencies
import timber.log.Timber

public class DailyNotificationWorker(
    context: Context,
    workerParams: WorkerParameters,
) : Worker(context, workerParams) {
  override fun doWork(): Result {
    val because = inputData.getString("because") ?: "-"
    Timber.tag(TAG).i("doWork because $because")

    applicationContext.dailyDependencies.showDailyNotifications(applicationContext as Application)

    // Re-enqueuing goes through the scheduler worker, whose unique work name differs from this
    // worker's. The REPLACE on this worker's own unique name therefore runs from another job.
    applicationContext.enqueueDailyReminderWorkerScheduler(because)

    return Result.success()
  }

  public companion object {
    public const val TAG = "ReminderNotification"
  }
}
