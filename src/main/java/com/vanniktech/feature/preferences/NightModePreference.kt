/*
 * A list preference whose three entries map to AppCompat's follow-system, no and yes night modes,
 * each stored as the mode's number in string form. A change takes effect at once through
 * setDefaultNightMode, and setUp applies the stored value again when the application starts.
 */
package com.vanniktech.feature.preferences

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import com.vanniktech.feature.R

/**
 * Lets the user pick system, light or dark; the mode is stored and applied at once.
 */
class NightModePreference @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : ListPreference(context, attrs) {
  init {
    key = KEY
    setTitle(R.string.preferences_night_mode)
    setDialogTitle(R.string.preferences_night_mode)
    entries = arrayOf(
      context.getString(R.string.preferences_night_mode_system),
      context.getString(R.string.preferences_night_mode_light),
      context.getString(R.string.preferences_night_mode_dark),
    )
    // Stored as strings because ListPreference persists strings; the change listener and setUp
    // both parse them back to Int.
    entryValues = arrayOf(
      AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM.toString(),
      AppCompatDelegate.MODE_NIGHT_NO.toString(),
      AppCompatDelegate.MODE_NIGHT_YES.toString(),
    )
    setDefaultValue(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM.toString())
    summaryProvider = SimpleSummaryProvider.getInstance()

    setOnPreferenceChangeListener { _, newValue ->
      AppCompatDelegate.setDefaultNightMode((newValue as String).toInt())
      true
    }
  }

  companion object {
    const val KEY = "preferenceNightMode"

    /** Applies the stored mode; called when the application starts. */
    fun setUp(application: Application) {
      // A missing or non-numeric stored value falls back to following the system, the same mode
      // the preference uses as its default value.
      val mode = PreferenceManager.getDefaultSharedPreferences(application)
        .getString(KEY, null)
        ?.toIntOrNull()
        ?: AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
      AppCompatDelegate.setDefaultNightMode(mode)
    }
  }
}
