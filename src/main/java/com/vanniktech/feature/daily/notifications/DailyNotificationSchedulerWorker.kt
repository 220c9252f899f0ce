/*
 * Re-arms the daily reminder after a reminder has fired. It reads the "because" reason from its
 * input data and passes it on when it enqueues the next reminder run.
 */
package com.vanniktech.feature.daily.notifications

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import timber.log.Timber

public class DailyNotificationSchedulerWorker(
    context: Context,
    workerParams: WorkerParameters,
) : Worker(context, workerParams) {
  override fun doWork(): Result {
    val because = inputData.getString("because") ?: "-"
    Timber.tag(TAG).i("doWork because $because")

    // Passing cancelAll = false skips the tag cancellation. The REPLACE policy inside
    // enqueueDailyReminderWorker still swaps out any queued reminder.
    applicationContext.enqueueDailyReminderWorker(because, cancelAll = false)

    return Result.success()
  }

  public companion object {
    public const val TAG = "ReminderNotificationScheduler"
  }
}
