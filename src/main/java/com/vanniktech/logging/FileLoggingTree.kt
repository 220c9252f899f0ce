package com.vanniktech.logging

import android.util.Log
import java.io.File
import java.time.LocalDateTime
import timber.log.Timber

/**
 * Appends each log line of at least [minimumPriority] to a file per day under [folder] and keeps
 * only the newest [maxFiles] files.
 */
class FileLoggingTree(
  private val folder: File,
  private val minimumPriority: Int,
  private val maxFiles: Int,
) : Timber.Tree() {
  override fun isLoggable(tag: String?, priority: Int) = priority >= minimumPriority

  @Synchronized
  override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
    val now = LocalDateTime.now()
    folder.mkdirs()
    // Files are named by date, e.g. 2024-03-05.log, so sorting by name sorts them by age.
    File(folder, "${now.toLocalDate()}.log").appendText("$now ${priorityLetter(priority)}/${tag.orEmpty()}: $message\n")
    folder.listFiles()?.sortedByDescending { it.name }?.drop(maxFiles)?.forEach { it.delete() }
  }

  private fun priorityLetter(priority: Int) = when (priority) {
    Log.VERBOSE -> "V"
    Log.DEBUG -> "D"
    Log.INFO -> "I"
    Log.WARN -> "W"
    Log.ERROR -> "E"
    else -> "A"
  }
}
