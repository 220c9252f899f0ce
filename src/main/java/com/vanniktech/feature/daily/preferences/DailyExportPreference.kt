/*
 * Exposes a non-persisted settings entry whose click hands off to DailyExporter, which shows its
 * own loading dialog and share sheet. The returned subscription is held until the preference is
 * detached, and clearing it then cancels an unfinished export.
 */
package com.vanniktech.feature.daily.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import com.vanniktech.feature.daily.R
import com.vanniktech.rx.plusAssign
import com.vanniktech.ui.asActivity
import io.reactivex.disposables.CompositeDisposable

class DailyExportPreference @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : Preference(
  context,
  attrs
) {

  private val compositeDisposable = CompositeDisposable()

  init {
    key = KEY
    isPersistent = false
    title = context.getString(R.string.daily_export)

    setOnPreferenceClickListener {
      val activity = context.asActivity()
      // Each click starts a new export, and its subscription joins any earlier ones in the same
      // container.
      compositeDisposable += DailyExporter().export(activity)
      true
    }
  }

  override fun onDetached() {
    super.onDetached()

    compositeDisposable.clear()
  }

  companion object {
    const val KEY = "dailyExport"
  }
}
