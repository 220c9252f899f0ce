/*
 * Exposes a non-persisted settings entry that lets the user pick a zip through DailyImporter. The
 * click only launches the picker. The import itself starts when the hosting activity forwards its
 * onActivityResult call to the companion function, and the activity must keep and dispose the
 * Disposable it returns.
 */
package com.vanniktech.feature.daily.preferences

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import androidx.preference.Preference
import com.vanniktech.feature.daily.R
import com.vanniktech.ui.asActivity
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable

class DailyImportPreference @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : Preference(
  context,
  attrs
) {

  init {
    key = KEY
    isPersistent = false
    title = context.getString(R.string.daily_import)

    setOnPreferenceClickListener {
      DailyImporter().import(context.asActivity())
      true
    }
  }

  companion object {
    const val KEY = "dailyImport"

    @CheckReturnValue
    fun onActivityResult(
      activity: Activity,
      requestCode: Int,
      resultCode: Int,
      data: Intent?
    ): Disposable {
      // A fresh DailyImporter works here because the request code it checks is a constant, not
      // instance state.
      return DailyImporter().importActivityResult(activity, requestCode, resultCode, data)
    }
  }
}
