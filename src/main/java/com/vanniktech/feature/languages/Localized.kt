package com.vanniktech.feature.languages

import android.content.Context
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.preference.PreferenceManager
import java.util.Locale

/**
 * Sets the language chosen in [LanguagesPreference] on this configuration. Without a choice the
 * configuration stays as it is, so the device's language is used.
 */
fun Configuration.localized(context: Context): Configuration {
  val language = PreferenceManager.getDefaultSharedPreferences(context).getString(LanguagesPreference.KEY, null)

  if (!language.isNullOrBlank()) {
    setLocale(Locale.forLanguageTag(language))
  }

  return this
}

/**
 * A context with the chosen language, keeping the application's theme and its system services.
 */
fun Context.localized(): Context = ContextThemeWrapper(this, applicationInfo.theme).apply {
  applyOverrideConfiguration(Configuration().localized(this@localized))
}
