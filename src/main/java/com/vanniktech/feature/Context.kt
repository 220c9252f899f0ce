package com.vanniktech.feature

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.DimenRes
import com.vanniktech.takeIfNotBlank

/**
 * Answered by the application's "IsDebug" system service.
 */
val Context.isDebug: Boolean
  get() = applicationContext.getSystemService("IsDebug") as Boolean

/**
 * The intent that starts the app's launcher activity.
 */
val Context.mainIntent: Intent
  get() = packageManager.getLaunchIntentForPackage(packageName) ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName)

/**
 * The string extra, or null when it is missing or blank.
 */
fun Intent.optStringExtra(name: String): String? = getStringExtra(name)?.takeIfNotBlank()

fun TextView.setTextSizeRes(@DimenRes textSize: Int) {
  setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(textSize))
}
