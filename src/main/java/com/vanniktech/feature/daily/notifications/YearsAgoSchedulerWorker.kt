/*
 * Runs ten seconds after a reminder and enqueues the next daily reminder, without cancelling the
 * tagged work first.
 */
package com.vanniktech.feature.daily.notifications

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import timber.log.Timber

internal class YearsAgoSchedulerWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
  override fun doWork(): Result {
    // A missing reason is logged as "-".
    val because = inputData.getString("because") ?: "-"
    Timber.tag(TAG).i("doWork because $because")
    applicationContext.enqueueYearsAgoReminderWorker(
      because = because,
      cancelAll = false,
    )
    return Result.success()
  }

  companion object {
    const val TAG = "YearsAgoScheduler"
  }
}
