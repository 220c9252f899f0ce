/*
 * Shows one daily picture full screen. setUp names the image view for a shared-element transition,
 * loads the picture's file into it and wires the close, share and delete buttons. Every
 * subscription is added to compositeDisposable, which the base layout holds. Delete reuses the
 * close path by performing a close click from its callback, so leaving after a delete follows the
 * same finish-after-transition route.
 */
package com.vanniktech.feature.daily

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.daily.databinding.DailyViewPictureBinding
import com.vanniktech.imageloader.imageLoader
import com.vanniktech.rx.plusAssign
import com.vanniktech.rx.subscribeThrowing
import com.vanniktech.ui.VanniktechFrameLayout
import com.vanniktech.ui.asActivity
import com.vanniktech.ui.click
import com.vanniktech.ui.clicksThrottled
import com.vanniktech.ui.share
import java.io.File

class DailyPictureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VanniktechFrameLayout(context, attrs) {
  internal val binding = DailyViewPictureBinding.inflate(LayoutInflater.from(context), this)

  /**
   * Each call adds another set of subscriptions rather than replacing earlier ones, so it is meant
   * to be called once per view.
   */
  fun setUp(transitionName: String, dailyPicture: DailyPicture) {
    ViewCompat.setTransitionName(binding.imageView, transitionName)
    // The same file is loaded, shared and deleted, so all three act on the picture's imagePath
    // under the root directory.
    val file = context.file(dailyPicture)
    compositeDisposable += context.imageLoader.load(file)
      .into(binding.imageView)

    // The cast throws if the hosting activity is not a FragmentActivity.
    compositeDisposable += binding.close.clicksThrottled().subscribeThrowing {
      (context.asActivity() as FragmentActivity).supportFinishAfterTransition()
    }

    compositeDisposable += binding.share.clicksThrottled().subscribeThrowing {
      val title = dailyPicture.dateString()
      context.asActivity().share(title, file)
    }

    compositeDisposable += binding.delete.clicksThrottled().subscribeThrowing {
      context.asActivity().delete(file, dailyPicture) {
        binding.close.click()
      }
    }
  }
}
