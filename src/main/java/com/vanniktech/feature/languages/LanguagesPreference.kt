package com.vanniktech.feature.languages

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import com.vanniktech.feature.R
import com.vanniktech.ui.asActivity
import java.util.Locale

/**
 * Stores the chosen language tag under [KEY]; screens read it through [localized]. The current
 * screen is recreated so that the choice shows at once.
 */
class LanguagesPreference @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : ListPreference(context, attrs) {
  init {
    key = KEY
    setTitle(R.string.preferences_language)
    setDialogTitle(R.string.preferences_language)
    summaryProvider = SimpleSummaryProvider.getInstance()

    setOnPreferenceChangeListener { _, newValue ->
      // Stored before the recreation, which reads it.
      persistString(newValue as String)
      context.asActivity().recreate()
      true
    }
  }

  /**
   * [languages] are comma separated language tags, such as "en,de,es". Each is shown in its own
   * language.
   */
  fun setLanguages(languages: String) {
    val tags = languages.split(",").map { it.trim() }
    entryValues = tags.toTypedArray()
    entries = tags.map { tag ->
      val locale = Locale.forLanguageTag(tag)
      locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }
    }.toTypedArray()
  }

  companion object {
    const val KEY = "preferenceLanguages"
  }
}
