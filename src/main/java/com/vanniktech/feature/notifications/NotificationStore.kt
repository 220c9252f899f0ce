/*
 * Writes the last shown NotificationSummary as JSON under a single key in a private preferences
 * file named local-notifications. of opens that file. save replaces any earlier summary and writes
 * asynchronously through apply.
 */
package com.vanniktech.feature.notifications

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.json.Json

/**
 * Keeps the last [NotificationSummary] that was shown.
 */
class NotificationStore private constructor(
  private val sharedPreferences: SharedPreferences,
) {
  fun save(summary: NotificationSummary) {
    sharedPreferences.edit().putString(KEY_SUMMARY, json.encodeToString(NotificationSummary.serializer(), summary)).apply()
  }

  companion object {
    private const val KEY_SUMMARY = "summary"

    val json = Json

    fun of(context: Context) = NotificationStore(context.getSharedPreferences("local-notifications", Context.MODE_PRIVATE))
  }
}
