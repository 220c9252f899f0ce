/*
 * Offers a non-persisted settings entry that erases daily data after a yes/no confirmation. The
 * work runs on an I/O thread while a loading dialog is shown. The click listener adds the
 * subscription to a composite disposable, which is cleared when the preference is detached, so its
 * callbacks no longer run after that.
 */
package com.vanniktech.feature.daily.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import com.vanniktech.feature.daily.R
import com.vanniktech.feature.daily.database
import com.vanniktech.feature.daily.dailyRootDirectory
import com.vanniktech.feature.daily.importexport.DailyExportImportDatabase
import com.vanniktech.rx.plusAssign
import com.vanniktech.ui.LoadingDialog
import com.vanniktech.ui.asActivity
import com.vanniktech.ui.showYesNoDialog
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class DailyDeletePreference @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : Preference(
  context,
  attrs
) {

  private val compositeDisposable = CompositeDisposable()

  init {
    key = KEY
    // Nothing is stored under the key; the entry only acts when clicked.
    isPersistent = false
    title = context.getString(R.string.daily_delete)

    setOnPreferenceClickListener {
      val activity = context.asActivity()
      activity.showYesNoDialog(
        title = activity.getString(R.string.daily_delete),
        message = activity.getString(R.string.daily_delete_message),
        onPositive = {
          val loadingDialog = LoadingDialog.show(activity)

          compositeDisposable += Completable
            .fromAction {
              // Database rows are removed before the root directory is deleted; if the database
              // call throws, the directory step is skipped and the error callback runs.
              DailyExportImportDatabase(activity.database).deleteAll()

              activity.dailyRootDirectory().deleteRecursively()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
              { loadingDialog.dismiss() },
              { error ->
                Timber.w(error)
                // Failures are only logged, so the user sees the dialog close in both the success
                // and the error case.
                loadingDialog.dismiss()
              }
            )
        }
      )

      // Returning true marks the click as handled.
      true
    }
  }

  override fun onDetached() {
    super.onDetached()

    // clear disposes the running work but keeps the container usable, so clicks after a later
    // re-attach can still add subscriptions.
    compositeDisposable.clear()
  }

  companion object {
    const val KEY = "dailyDelete"
  }
}
