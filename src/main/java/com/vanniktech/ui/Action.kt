/*
 * Shows a list of actions in a dialog. An ArrayAdapter reuses the platform's dialog item row,
 * filling its TextView with each action's text and optional start icon, and a tap hands the action
 * at that index to the delegate.
 */
package com.vanniktech.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * An entry of the list that [showActions] offers.
 */
interface Action {
  fun displayString(context: Context): String

  /**
   * Null means the row shows no icon.
   */
  @DrawableRes fun icon(): Int? = null
}

interface ActionDelegate {
  fun onActionClicked(action: Action)
}

/**
 * Shows [actions] as a list dialog on [background] and hands the one the user taps to [delegate].
 */
fun Activity.showActions(
  @ColorInt background: Int,
  actions: List<Action>,
  delegate: ActionDelegate,
) {
  val adapter = object : ArrayAdapter<Action>(this, android.R.layout.select_dialog_item, android.R.id.text1, actions) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
      (super.getView(position, convertView, parent) as TextView).apply {
        val action = actions[position]
        text = action.displayString(context)
        // 0 as a resource id clears the start drawable, so a recycled row that had an icon loses
        // it.
        setCompoundDrawablesRelativeWithIntrinsicBounds(action.icon() ?: 0, 0, 0, 0)
        // 16 dp in pixels, e.g. 32 at density 2.0; toInt() truncates.
        compoundDrawablePadding = (16 * resources.displayMetrics.density).toInt()
      }
  }

  AlertDialog.Builder(this)
    .setAdapter(adapter) { _, which -> delegate.onActionClicked(actions[which]) }
    .show()
    .window?.setBackgroundDrawable(ColorDrawable(background))
}
