package com.vanniktech.imageloader

import android.content.Context
import android.widget.ImageView
import io.reactivex.disposables.Disposable
import java.io.File

/**
 * Loads images into views; `load(file).fit().centerCrop().into(imageView)`.
 */
interface ImageLoader {
  fun load(file: File): ImageRequest
}

interface ImageRequest {
  /**
   * Scales the image down to the target view's size.
   */
  fun fit(): ImageRequest

  /**
   * Crops the image so that it fills the requested size.
   */
  fun centerCrop(): ImageRequest

  /**
   * Starts loading into [imageView]; disposing cancels the load.
   */
  fun into(imageView: ImageView): Disposable
}

/**
 * The application's "image-loader" system service.
 */
val Context.imageLoader: ImageLoader
  get() = applicationContext.getSystemService(SYSTEM_SERVICE_IMAGE_LOADER) as ImageLoader

private const val SYSTEM_SERVICE_IMAGE_LOADER = "image-loader"
