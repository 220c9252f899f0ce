package com.vanniktech.ui

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.Menu
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Clicks on this view; a click within 300 ms of the last emitted one is dropped, so a double tap
 * acts once.
 */
fun View.clicksThrottled(): Observable<Unit> = Observable.create<Unit> { emitter ->
  setOnClickListener { emitter.onNext(Unit) }
  emitter.setCancellable { setOnClickListener(null) }
}.throttleFirst(300, TimeUnit.MILLISECONDS)

fun View.click() = performClick()

fun ExtendedFloatingActionButton.show(visible: Boolean) = if (visible) show() else hide()

fun View.visibleGone(visible: Boolean) {
  visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.visibleInvisible(visible: Boolean) {
  visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun RecyclerView.scrollToTop() = scrollToPosition(0)

fun RecyclerView.scrollToBottom() {
  val itemCount = adapter?.itemCount ?: 0
  if (itemCount > 0) scrollToPosition(itemCount - 1)
}

fun ImageView.tintIcon(@ColorInt color: Int) = ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))

/**
 * Tints every item's icon with [color]. Drawn on [backgroundColor], black or white is used instead
 * when [color] would stand out too little (contrast below 3:1).
 */
fun Menu.tintIcons(@ColorInt color: Int, @ColorInt backgroundColor: Int? = null) {
  val tint = when {
    backgroundColor == null || ColorUtils.calculateContrast(color, backgroundColor) >= 3.0 -> color
    ColorUtils.calculateContrast(Color.WHITE, backgroundColor) >= ColorUtils.calculateContrast(Color.BLACK, backgroundColor) -> Color.WHITE
    else -> Color.BLACK
  }

  for (index in 0 until size()) {
    val item = getItem(index)
    item.icon?.mutate()?.let { icon ->
      icon.setTint(tint)
      item.icon = icon
    }
  }
}

/**
 * Items are the same when [id] gives the same string, and unchanged when they are equal.
 */
fun <T : Any> diffUtilString(id: (T) -> String): DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
  override fun areItemsTheSame(oldItem: T, newItem: T) = id(oldItem) == id(newItem)

  @SuppressLint("DiffUtilEquals")
  override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
}

/**
 * Adds FLAG_IMMUTABLE where it exists (API 23 and up), which Android 12 and up require.
 */
fun immutableFlag(flags: Int) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags
