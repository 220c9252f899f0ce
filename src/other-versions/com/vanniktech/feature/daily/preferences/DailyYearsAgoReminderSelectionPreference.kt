/*
 * A settings entry that shows reminders from the reminders database as a year selection. On
 * creation it observes every reminder row in the host activity's lifecycle scope. Each new list
 * replaces selectedYears and rebuilds the summary from the titles with congrats set. When the user
 * changes the selection, the chosen dates and titles go to loadYearsAgoSelection along with this
 * preference.
 */
package com.vanniktech.feature.daily.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.vanniktech.feature.preferences.VanniktechSelectionPreference
import core.formatter
import coroutine.scope
import graph.graph
import java.time.LocalDate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import selection.SelectedYear
import selection.SelectionState
import storage.storage
import uikit.requireActivity

/**
 * JvmOverloads creates both the (Context) and the (Context, AttributeSet) constructors, so the
 * class can be built in code or inflated from preference XML.
 */
internal class DailyYearsAgoReminderSelectionPreference @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : VanniktechSelectionPreference(context, attrs) {
  init {
    key = "YearsAgoReminderSelection"
    // Nothing is stored under this key; state lives in the reminders database.
    isPersistent = false
    title = context.getString(R.string.years_ago_reminders_title)

    // Read once here and captured by the collect lambda below.
    val graph = context.graph

    (context.requireActivity() as LifecycleOwner).lifecycleScope.launch {
      val reminders = context.storage.reminders
      reminders.database.reminderQueries.observeAll()
        .distinctUntilChanged()
        .flowOn(reminders.dispatcher)
        .collect { summaries ->
          this@DailyYearsAgoReminderSelectionPreference.selectedYears = summaries.map {
            // Each reminder row becomes one SelectedYear with localDate, title and congrats copied
            // unchanged, and the list is replaced whole on every emission.
            SelectedYear(
              localDate = it.localDate,
              title = it.title,
              congrats = it.congrats,
            )
          }

          context.storage

          // Only titles with congrats set are listed; "-" is shown when formatList returns null.
          summary = graph.formatter.formatList(summaries.filter { it.congrats }.map { it.title }) ?: "-"
        }
    }
  }

  override fun onSelectionChanged(
    selectionState: SelectionState,
    selectedLocalDates: ArrayList<LocalDate>,
    selectedTitles: ArrayList<String>,
  ) {
    // Loading runs asynchronously in graph.scope, so this callback returns before the selection is
    // applied.
    context.graph.scope.launch {
      loadYearsAgoSelection(this@DailyYearsAgoReminderSelectionPreference, selectedLocalDates, selectedTitles)
    }
  }
}
