/*
 * Implements ImageLoader with Picasso. load only records the file, and fit and centerCrop set
 * flags on the request. into applies those flags to a Picasso request and starts it. The returned
 * Disposable cancels whatever Picasso is loading into that view.
 */
package com.vanniktech.imageloader.picasso

import android.content.Context
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.vanniktech.imageloader.ImageLoader
import com.vanniktech.imageloader.ImageRequest
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.io.File

/**
 * Cheap to create: all loaders share one Picasso, built from the first view's application context.
 */
class PicassoImageLoader : ImageLoader {
  override fun load(file: File): ImageRequest = PicassoImageRequest(file)

  private class PicassoImageRequest(private val file: File) : ImageRequest {
    private var fitToView = false
    private var crop = false

    override fun fit() = apply { fitToView = true }

    override fun centerCrop() = apply { crop = true }

    override fun into(imageView: ImageView): Disposable {
      val picasso = picasso(imageView.context)
      picasso.load(file)
        .apply {
          if (fitToView) fit()
          if (crop) centerCrop()
        }
        .into(imageView)
      // Cancels by view, not by request, so disposing after a newer load into the same view
      // cancels that newer load too.
      return Disposables.fromAction { picasso.cancelRequest(imageView) }
    }
  }

  private companion object {
    private var picasso: Picasso? = null

    @Synchronized
    fun picasso(context: Context) = picasso ?: Picasso.Builder(context.applicationContext).build().also { picasso = it }
  }
}
