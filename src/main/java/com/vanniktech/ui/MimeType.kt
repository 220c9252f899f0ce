package com.vanniktech.ui

/**
 * [IMAGE] is a JPEG, [IMAGE_] an image of any type, [ZIP] an archive.
 */
enum class MimeType(
  val value: String,
  val extensions: List<String>,
) {
  IMAGE("image/jpeg", listOf("jpg", "jpeg")),
  IMAGE_("image/*", listOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif")),
  ZIP("application/zip", listOf("zip")),
}

/**
 * Whether a file with this [extension] (without the dot, any case) is of [mimeType].
 */
fun isExtensionIncluded(mimeType: MimeType, extension: String) = mimeType.extensions.any { it.equals(extension, ignoreCase = true) }
