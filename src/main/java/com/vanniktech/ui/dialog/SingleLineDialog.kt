package com.vanniktech.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import com.vanniktech.feature.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * A dialog asking for one line of text, e.g. a name:
 * `SingleLineDialog().setHint(hint).setText(text).show(activity).text()`.
 */
class SingleLineDialog {
  private var hint: String? = null
  private var text: String? = null
  private val confirmed = PublishSubject.create<String>()

  fun setHint(hint: String) = apply { this.hint = hint }

  fun setText(text: String) = apply { this.text = text }

  fun show(activity: Activity) = apply {
    val editText = EditText(activity).apply {
      id = android.R.id.edit
      inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
      isSingleLine = true
      hint = this@SingleLineDialog.hint
      setText(this@SingleLineDialog.text)
      setSelection(length())
    }
    val padding = (24 * activity.resources.displayMetrics.density).toInt()
    val container = FrameLayout(activity).apply {
      setPadding(padding, padding / 2, padding, 0)
      addView(editText)
    }

    AlertDialog.Builder(activity)
      .setView(container)
      .setPositiveButton(R.string.save) { _, _ -> confirmed.onNext(editText.text.toString()) }
      .setNegativeButton(R.string.cancel, null)
      .setOnDismissListener { confirmed.onComplete() }
      .show()
  }

  /**
   * Emits the text once the user saves it, then completes; completes without a value when the
   * dialog is cancelled.
   */
  fun text(): Observable<String> = confirmed
}
