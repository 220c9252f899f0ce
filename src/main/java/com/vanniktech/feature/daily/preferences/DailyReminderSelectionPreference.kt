/*
 * A multi-select preference that lists every daily by name, with the daily's id as the value, and
 * preselects those whose reminder flag is set. The choice is written to the database, not to
 * preference storage: on change, one transaction clears the flag for unselected ids and sets it
 * for selected ones. A subscription to the daily list keeps the summary naming the dailies that
 * have reminders, and it is cleared when the preference is detached.
 */
package com.vanniktech.feature.daily.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.MultiSelectListPreference
import com.vanniktech.feature.daily.R
import com.vanniktech.feature.daily.dailyDependencies
import com.vanniktech.feature.database.observeList
import com.vanniktech.replaceLast
import com.vanniktech.rx.plusAssign
import com.vanniktech.takeIfNotBlank
import io.reactivex.disposables.CompositeDisposable

class DailyReminderSelectionPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MultiSelectListPreference(context, attrs) {
    private val compositeDisposable = CompositeDisposable()

    companion object {
        const val KEY = "dailyReminderSelection"
    }

    init {
        key = KEY

        // The selection is stored only through the change listener below, so preference storage is
        // not used.
        isPersistent = false

        title = context.getString(R.string.daily_get_daily_reminder)

        setDialogTitle(R.string.daily_get_daily_reminder)
        setPositiveButtonText(R.string.save)
        setNegativeButtonText(R.string.cancel)

        val queryWrapper = context.dailyDependencies.queryWrapper

        // This is a one-time synchronous read, so entries and values reflect only the dailies
        // present when the preference is built.
        val list = queryWrapper.dailyQueries.all().executeAsList()

        val keys = list.map { it.id }.toSet()

        entries = list.map { it.name }.toTypedArray()
        entryValues = keys.toTypedArray()

        // Preselects the ids of dailies that already have a reminder.
        values = list.filter { it.dailyReminder }.map { it.id }.toSet()

        setOnPreferenceChangeListener { _, newValue ->
            newValue as Collection<String>

            // Unselected ids lose the reminder, selected ids get it.
            val setFalse = keys - newValue
            // This equals keys ∩ newValue, so any ids not in keys are ignored. With keys {a,b,c}
            // and newValue {b}, setFalse is {a,c} and setTrue is {b}.
            val setTrue = keys - setFalse

            // Both updates run in one transaction, so readers never see one applied without the
            // other.
            queryWrapper.transaction {
                queryWrapper.dailyQueries.updateDailyReminderByIds(false, setFalse)
                queryWrapper.dailyQueries.updateDailyReminderByIds(true, setTrue)
            }

            // Returning true lets the preference accept the new selection as its values.
            true
        }

        // The summary joins the reminder dailies' names with commas and passes the result through
        // replaceLast, showing "-" when takeIfNotBlank gives null.
        compositeDisposable += context.dailyDependencies.queryWrapper.dailyQueries.all().observeList { dailys ->
            summary = dailys.filter { it.dailyReminder }.joinToString(", ") { it.name }.replaceLast(",", " &").takeIfNotBlank() ?: "-"
        }
    }

    override fun onDetached() {
        super.onDetached()
        // Stops summary updates once the preference leaves the hierarchy.
        compositeDisposable.clear()
    }
}
