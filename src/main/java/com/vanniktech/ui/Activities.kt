package com.vanniktech.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.vanniktech.feature.R

/**
 * The activity behind this context, unwrapping ContextWrappers such as a themed context.
 */
tailrec fun Context.asActivity(): Activity = when (this) {
  is Activity -> this
  is ContextWrapper -> baseContext.asActivity()
  else -> error("$this is not in an Activity")
}

/**
 * The closing animation for an activity started with "arg-ui-animation-type" 1 (it came in with
 * slide_to_top over stay): it slides out to the top. Other activities close as the system does.
 */
fun Activity.finishTransition() {
  if (intent?.getIntExtra("arg-ui-animation-type", -1) == 1) {
    @Suppress("DEPRECATION")
    overridePendingTransition(R.anim.stay, R.anim.slide_to_top)
  }
}

/**
 * The up arrow, tinted for the toolbar.
 */
fun Context.homeAsUpIndicator() = toolbarIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)

/**
 * A close icon for the up button, tinted for the toolbar.
 */
fun Context.supportActionBarIcClose() = toolbarIcon(R.drawable.ic_close)

private fun Context.toolbarIcon(@DrawableRes drawable: Int): Drawable? = AppCompatResources.getDrawable(this, drawable)?.mutate()?.apply {
  setTint(styledAttributeColor(com.google.android.material.R.attr.colorOnPrimary))
}

@ColorInt fun Context.styledAttributeColor(@AttrRes attribute: Int): Int {
  val typedArray = obtainStyledAttributes(intArrayOf(attribute))
  try {
    return typedArray.getColor(0, 0)
  } finally {
    typedArray.recycle()
  }
}

@ColorInt fun Context.color(@ColorRes color: Int) = ContextCompat.getColor(this, color)

fun ActionBar.setText(@StringRes text: Int) = setTitle(text)

fun ActionBar.setText(text: CharSequence) = setTitle(text)

/**
 * Lets the user pick a file of [mimeType]; the result arrives in onActivityResult under
 * [requestCode]. A [title] other than 0 titles the chooser.
 */
fun Activity.importFile(requestCode: Int, mimeType: MimeType, @StringRes title: Int) {
  val intent = Intent(Intent.ACTION_GET_CONTENT)
    .addCategory(Intent.CATEGORY_OPENABLE)
    .setType(mimeType.value)

  @Suppress("DEPRECATION")
  startActivityForResult(if (title == 0) intent else Intent.createChooser(intent, getString(title)), requestCode)
}

/**
 * Opens this app's page in the system settings, where permissions can be granted.
 */
fun Activity.openPermissionSettings() {
  startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}

/**
 * Shows [view] as the content, drawn behind the hidden system bars; a swipe shows them for a while.
 */
fun Activity.setFullScreen(view: View) {
  setContentView(view)
  WindowCompat.setDecorFitsSystemWindows(window, false)
  WindowCompat.getInsetsController(window, view).run {
    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    hide(WindowInsetsCompat.Type.systemBars())
  }
}

fun Activity.showError(@StringRes message: Int) = showError(getString(message))

fun Activity.showError(message: String) {
  Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

fun Activity.showMessage(@StringRes message: Int) {
  Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

/**
 * Asks [title]/[message]; [onPositive] runs only when the user confirms. [yes] and [no] label
 * the buttons, by default OK and Cancel.
 */
fun Activity.showYesNoDialog(
  title: String,
  message: String,
  yes: String? = null,
  no: String? = null,
  onPositive: () -> Unit,
) {
  AlertDialog.Builder(this)
    .setTitle(title)
    .setMessage(message)
    .setPositiveButton(yes ?: getString(android.R.string.ok)) { _, _ -> onPositive() }
    .setNegativeButton(no ?: getString(R.string.cancel), null)
    .show()
}

fun Activity.windowWidth() = resources.displayMetrics.widthPixels

fun Activity.windowHeight() = resources.displayMetrics.heightPixels
