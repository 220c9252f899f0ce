package com.vanniktech.imageloader

import android.graphics.BitmapFactory
import java.io.File

data class ImageSize(
  val width: Int,
  val height: Int,
) {
  /**
   * The width that keeps the aspect ratio at the given height, e.g. 400x300 at height 150 gives 200.
   */
  fun widthForHeight(height: Int) = (height * width.toFloat() / this.height).toInt()

  /**
   * The height that keeps the aspect ratio at the given width, e.g. 400x300 at width 200 gives 150.
   */
  fun heightForWidth(width: Int) = (width * height.toFloat() / this.width).toInt()
}

/**
 * The size of the image in this file, read from its header without decoding the pixels.
 */
internal fun File.imageSize(): ImageSize {
  val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
  BitmapFactory.decodeFile(absolutePath, options)
  return ImageSize(width = options.outWidth, height = options.outHeight)
}

fun File.isLandscape() = imageSize().run { width > height }
