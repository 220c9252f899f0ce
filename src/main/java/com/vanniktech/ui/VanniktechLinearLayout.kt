package com.vanniktech.ui

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.LinearLayout
import io.reactivex.disposables.CompositeDisposable

/**
 * A LinearLayout whose subscriptions in [compositeDisposable] end when it leaves the window.
 */
open class VanniktechLinearLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
  protected val compositeDisposable = CompositeDisposable()

  /**
   * The hosting activity forwards its results here (View declares this as a hidden no-op).
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit

  override fun onDetachedFromWindow() {
    compositeDisposable.clear()
    super.onDetachedFromWindow()
  }
}
