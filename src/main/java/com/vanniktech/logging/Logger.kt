package com.vanniktech.logging

import timber.log.Timber

interface Logger {
  fun i(tag: String, message: String)
}

/**
 * Logs through Timber, so every planted tree (logcat, log files, crash reports) receives it.
 */
object AndroidLogger : Logger {
  override fun i(tag: String, message: String) {
    Timber.tag(tag).i(message)
  }
}
