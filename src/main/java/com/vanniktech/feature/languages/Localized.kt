package com.vanniktech.feature.languages

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.preference.PreferenceManager
import java.util.Locale

/**
 * Sets the language chosen in [LanguagesPreference] on this configuration and as the default locale,
 * which dates are rendered in. Without a choice both stay as they are, so the device's language is used.
 */
fun Configuration.localized(context: Context): Configuration {
  val language = PreferenceManager.getDefaultSharedPreferences(context).getString(LanguagesPreference.KEY, null)

  if (!language.isNullOrBlank()) {
    val locale = Locale.forLanguageTag(language)
    setLocale(locale)
    Locale.setDefault(locale)
  }

  return this
}

/**
 * A context with the chosen language, keeping the application's theme and its system services.
 */
fun Context.localized(): Context = ContextThemeWrapper(this, applicationInfo.theme).apply {
  applyOverrideConfiguration(Configuration().localized(this@localized))
}

/**
 * Recreates this activity when the language chosen since it was created is not the one it shows.
 */
fun Activity.recreateIfLanguageChanged() {
  val configuration = resources.configuration
  if (Configuration(configuration).localized(this) != configuration) recreate()
}
