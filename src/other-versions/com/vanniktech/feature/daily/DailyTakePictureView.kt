/*
 * Camera view for the daily picture, with an optional countdown before capture. startCountdown
 * works as a state machine over countdownSeconds: a positive value shows the number and
 * reschedules itself one second later on the main-thread handler, zero captures, and any other
 * value arms the timer button. takePicture writes to a fixed JPG in the cache's camera folder
 * through cameraController, then passes the file to activity.onPictureTaken or shows an error
 * toast. Both lateinit properties must be set before a capture happens.
 */
package com.vanniktech.feature.daily

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.LifecycleCameraController
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updateMargins
import com.vanniktech.daily.DailyTakePictureActivity
import databinding.DailyTakePictureViewBinding
import files.FileType.JPG
import uikit.Colors
import uikit.InsetsFrameLayout
import uikit.OnInsetsListener
import uikit.Toaster
import uikit.requireActivity

class DailyTakePictureView(context: Context, attrs: AttributeSet?) : InsetsFrameLayout(context, attrs), OnInsetsListener {
  private val binding: DailyTakePictureViewBinding

  /**
   * A value of -1 is idle, and arming sets 3, which counts down to 0.
   */
  private var countdownSeconds = -1
  private val handler = Handler(Looper.getMainLooper())
  private var flashEnabled = false

  lateinit var activity: DailyTakePictureActivity
  lateinit var cameraController: LifecycleCameraController
  var photoPath: String? = null

  init {
    binding = DailyTakePictureViewBinding.inflate(LayoutInflater.from(context), this)
  }

  override fun setBottomMargin(start: Int, end: Int) {
    // The bottom controls sit above the end value plus a fixed dimension.
    val bottomMargin = end + resources.getDimensionPixelSize(R.dimen.swipeRefreshSlingShotDistance)

    binding.bottomContainer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
      updateMargins(bottom = bottomMargin)
    }
  }

  fun startCountdown() {
    when {
      countdownSeconds > 0 -> {
        // This drops any pending tick, so at most one one-second callback is queued.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(
          {
            startCountdown()
          },
          1000L
        )
        binding.timer.setImageResource(R.drawable.ic_stop_white_24dp)
        // After stop sets -1, the already-queued tick still runs and lands in the else branch,
        // which turns the button back into the alarm trigger.
        binding.timer.setOnClickListener {
          countdownSeconds = -1
          binding.timer.setImageResource(R.drawable.ic_photo_camera_white_24dp)
          binding.timer.setOnClickListener { startCountdown() }
          binding.countdown.animate().cancel()
          binding.countdown.isInvisible = true
        }
        binding.countdown.apply {
          setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.h1) * 1f)
          setAlpha(0f)
          setScaleX(1f)
          setScaleY(1f)
          text = countdownSeconds.toString()
          setTextColor(Colors.WHITE)
          // Each tick fades the number in and grows it from 1x to 2x over 400 ms.
          animate().alpha(1f).setDuration(400).scaleXBy(1f).scaleYBy(1f).withEndAction {
            isVisible = true
          }
        }
        // Example: arming at 3 shows 3, 2 and 1 one second apart, and the next tick sees 0 and
        // captures.
        countdownSeconds--
      }
      countdownSeconds == 0 -> {
        takePicture()
        // Back to idle, so the else branch arms the timer on a later call.
        countdownSeconds = -1
      }
      else -> {
        binding.timer.setImageResource(R.drawable.ic_alarm_white_24dp)
        binding.timer.setOnClickListener {
          countdownSeconds = 3
          startCountdown()
        }
      }
    }
  }

  @Suppress(
    "NewApi",
    "MissingPermission"
  )
  fun takePicture() {
    val cacheDirectory = context.cacheDir.resolve("camera/")
    cacheDirectory.mkdirs()
    // Every shot reuses the same file name, so any earlier capture is removed first.
    val cacheFile = cacheDirectory.resolve(JPG.extension("camera")).apply {
      // Just incase it exists.
      delete()
    }
    val baseActivity = context.requireActivity()
    val toaster = Toaster.from(baseActivity)

    // Callbacks run on the main executor, so onPictureTaken and the toast run on the main thread.
    cameraController.takePicture(
      ImageCapture.OutputFileOptions.Builder(cacheFile).build(),
      ContextCompat.getMainExecutor(baseActivity),
      object : ImageCapture.OnImageSavedCallback {
        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
          activity.onPictureTaken(cacheFile)
        }

        override fun onError(exception: ImageCaptureException) {
          toaster.showError(baseActivity, exception)
        }
      }
    )
  }
}
