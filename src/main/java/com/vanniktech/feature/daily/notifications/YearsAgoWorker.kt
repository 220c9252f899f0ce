/*
 * Runs at the reminder time, posts the notifications for past pictures, and then hands off to the
 * scheduler worker that plans the next day.
 */
package com.vanniktech.feature.daily.notifications

import android.app.Application
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.vanniktech.feature.daily.dailyDependencies
import timber.log.Timber

internal class YearsAgoWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
  override fun doWork(): Result {
    val because = inputData.getString("because") ?: "-"
    Timber.tag(TAG).i("doWork because $because")
    // The cast assumes that the application context is the Application instance.
    applicationContext.dailyDependencies.showYearsAgoNotifications(applicationContext as Application)
    // Scheduling goes through YearsAgoSchedulerWorker rather than enqueueing the next reminder
    // here.
    applicationContext.enqueueYearsAgoReminderWorkerScheduler(because)
    return Result.success()
  }

  companion object {
    const val TAG = "YearsAgo"
  }
}
