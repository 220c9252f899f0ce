package com.vanniktech.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.widget.ProgressBar

/**
 * A progress dialog that the user cannot cancel; whoever shows it dismisses it.
 */
object LoadingDialog {
  fun show(activity: Activity): Dialog {
    val padding = (24 * activity.resources.displayMetrics.density).toInt()
    val progressBar = ProgressBar(activity).apply {
      isIndeterminate = true
      setPadding(padding, padding, padding, padding)
    }

    return AlertDialog.Builder(activity)
      .setView(progressBar)
      .setCancelable(false)
      .show()
  }
}
