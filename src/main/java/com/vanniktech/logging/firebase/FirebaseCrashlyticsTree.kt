package com.vanniktech.logging.firebase

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

/**
 * Forwards warnings and errors to the crash-report service: the message as a log line, a
 * throwable as a recorded exception.
 */
class FirebaseCrashlyticsTree : Timber.Tree() {
  override fun isLoggable(tag: String?, priority: Int) = priority >= Log.WARN

  override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
    val crashlytics = FirebaseCrashlytics.getInstance()
    crashlytics.log("${tag.orEmpty()}: $message")

    if (t != null) {
      crashlytics.recordException(t)
    }
  }
}
