package com.vanniktech.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.content.IntentCompat
import java.io.File

/**
 * What another app shared with this one.
 */
class Sharing(
  private val type: String?,
  private val stream: Uri?,
) {
  /**
   * The shared image, or null when something else was shared.
   */
  fun image(): Uri? = stream?.takeIf { type?.startsWith("image/") == true }
}

/**
 * The sharing a SEND intent carries; null for any other intent.
 */
fun Intent.asSharing(): Sharing? = when (action) {
  Intent.ACTION_SEND -> Sharing(type, IntentCompat.getParcelableExtra(this, Intent.EXTRA_STREAM, Uri::class.java))
  else -> null
}

private const val FILE_PROVIDER_AUTHORITY = "com.vanniktech.daily.fileprovider"

/**
 * Offers the file to other apps through a chooser titled [title]; they read it through the
 * FileProvider's content Uri.
 */
fun Activity.share(title: String, file: File) {
  val uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file)
  val intent = Intent(Intent.ACTION_SEND)
    .setType(MimeType.values().firstOrNull { isExtensionIncluded(it, file.extension) }?.value ?: "*/*")
    .putExtra(Intent.EXTRA_STREAM, uri)
    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

  startActivity(Intent.createChooser(intent, title))
}
