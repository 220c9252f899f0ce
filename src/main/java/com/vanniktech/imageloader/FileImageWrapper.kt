package com.vanniktech.imageloader

import java.io.File
import java.time.Instant

/**
 * An image file together with the path it is stored under and the instant it was created.
 */
class FileImageWrapper(
  val file: File,
  val imagePath: String,
  val now: Instant,
) {
  fun imageSize() = file.imageSize()
}
