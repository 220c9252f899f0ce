/*
 * Settings entry that shows a live summary of the reminders and opens them on click. The hosting
 * activity's lifecycle scope observes the reminder query. Each new list rewrites the summary text
 * and replaces the click listener with one holding that list.
 */
package com.vanniktech.feature.daily.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.vanniktech.feature.preferences.VanniktechPreference
import core.formatter
import graph.graph
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import listeners.RemindersClickListener
import storage.reminderSummary
import storage.storage
import uikit.requireActivity

internal class DailyRemindersPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
  VanniktechPreference(context, attrs) {
  init {
    key = "DailyReminderSelection"
    // Nothing is written to SharedPreferences under the key.
    isPersistent = false
    title = context.getString(R.string.reminders_title)

    val graph = context.graph

    (context.requireActivity() as LifecycleOwner).lifecycleScope.launch {
      val reminders = context.storage.reminders
      // distinctUntilChanged skips redraws for equal lists; flowOn runs the query on the reminders
      // dispatcher while collect stays in the activity's scope, which ends when it is destroyed.
      reminders.database.reminderQueries.observeAll()
        .distinctUntilChanged()
        .flowOn(reminders.dispatcher)
        .collect { summaries ->
          context.storage

          summary = graph.formatter.reminderSummary(summaries)
          // The listener is replaced on each emission, so a click always uses the newest list.
          onPreferenceClickListener = RemindersClickListener(summaries, context)
        }
    }
  }
}
