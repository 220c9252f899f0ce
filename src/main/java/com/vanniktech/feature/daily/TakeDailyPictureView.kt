/*
 * Shows a camera preview for taking one picture of a daily, with a torch, a front/back switch and
 * a 3 or 10 second countdown. setUp must run before anything else, because it fills the lateinit
 * id and controller. It may also overlay that daily's last picture and wires every button.
 * invalidateTimer drives the shutter button: each tick on the main thread shows a digit, counts
 * down and reposts itself. At zero it calls takePicture, which writes the daily's picture file,
 * saves it, and finishes the activity with RESULT_OK.
 */
package com.vanniktech.feature.daily

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture.OnImageSavedCallback
import androidx.camera.core.ImageCapture.OutputFileOptions.Builder
import androidx.camera.core.ImageCapture.OutputFileResults
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.TorchState
import androidx.camera.view.LifecycleCameraController
import androidx.core.content.ContextCompat.getMainExecutor
import androidx.lifecycle.LifecycleOwner
import com.vanniktech.feature.daily.databinding.DailyViewTakePictureBinding
import com.vanniktech.feature.setTextSizeRes
import com.vanniktech.imageloader.imageLoader
import com.vanniktech.rx.plusAssign
import com.vanniktech.time.localDate
import com.vanniktech.ui.LoadingDialog
import com.vanniktech.ui.VanniktechFrameLayout
import com.vanniktech.ui.asActivity
import com.vanniktech.ui.showError
import com.vanniktech.ui.visibleInvisible
import timber.log.Timber

class TakeDailyPictureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VanniktechFrameLayout(context, attrs) {
  private lateinit var dailyId: String
  private lateinit var cameraController: LifecycleCameraController
  /**
   * Mirrors the controller's torch state through the observer in setUp, so a torch tap requests
   * the opposite of the current state.
   */
  private var isTorchOn = false
  private val binding = DailyViewTakePictureBinding.inflate(LayoutInflater.from(context), this)
  /**
   * -1 means no countdown, a positive value is the next digit to show, and 0 means the picture is
   * taken on the next call.
   */
  private var timerSecondsLeft = -1
  /**
   * Bound to the main looper so that timer ticks run on the UI thread and can touch views.
   */
  private val timerHandler = Handler(Looper.getMainLooper())

  fun setUp(lifecycleOwner: LifecycleOwner, dailyId: String) {
    this.dailyId = dailyId
    this.cameraController = LifecycleCameraController(context.asActivity())

    cameraController.bindToLifecycle(lifecycleOwner)

    binding.previewView.controller = cameraController

    if (context.dailyDependencies.preferences.showPreviousPictureWhenTakingOne) {
      context.database.dailyPictureQueries.lastByDaily(dailyId).executeAsOneOrNull()?.let { dailyPicture ->
        compositeDisposable += context.imageLoader.load(context.file(dailyPicture)).fit().centerCrop().into(binding.imageView)
      }
    }

    // With no countdown set, this arms the shutter button to take the picture at once.
    invalidateTimer()

    binding.torch.setOnClickListener {
      cameraController.enableTorch(!isTorchOn)
    }

    cameraController.torchState.observe(lifecycleOwner) { torchState ->
      isTorchOn = torchState == TorchState.ON
      // The torch button is shown only while the back camera is selected.
      binding.torch.visibleInvisible(cameraController.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA)
      binding.torch.setImageResource(if (isTorchOn) R.drawable.daily_ic_torch_off else R.drawable.daily_ic_torch_on)
    }

    binding.toggleCamera.setOnClickListener { toggleCamera() }

    // Starting a timer replaces any running one, because invalidateTimer clears the pending tick
    // before posting a new one.
    binding.timer3.setOnClickListener {
      timerSecondsLeft = 3
      invalidateTimer()
    }

    binding.timer10.setOnClickListener {
      timerSecondsLeft = 10
      invalidateTimer()
    }
  }

  /**
   * Switches only between the default back and front cameras, and leaves the selector unchanged
   * when the other camera is absent.
   */
  private fun toggleCamera() {
    if (cameraController.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
      if (cameraController.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)) {
        cameraController.cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
      }
    } else if (cameraController.cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
      if (cameraController.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) {
        cameraController.cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
      }
    }
  }

  private fun takePicture() {
    val activity = context.asActivity()
    val dailyPictureFile = context.dailyPictureFile(dailyId)

    val dialog = LoadingDialog.show(activity = activity)

    // Callbacks run on the main executor, so they can touch the activity; the dialog is dismissed
    // only on error, since success finishes the activity.
    cameraController.takePicture(
      Builder(dailyPictureFile.file).build(),
      getMainExecutor(activity),
      object : OnImageSavedCallback {
        override fun onImageSaved(outputFileResults: OutputFileResults) {
          activity.save(dailyId, dailyPictureFile, activity.dailyDependencies.clock.localDate())
          activity.setResult(Activity.RESULT_OK)
          activity.finish()
        }

        override fun onError(exception: ImageCaptureException) {
          dialog.dismiss()
          Timber.e(exception)
          activity.showError(R.string.error_retry)
        }
      },
    )
  }

  /**
   * Example with timer3: the first call shows 3 and stores 2, the next ticks show 2 and then 1,
   * and the fourth tick sees 0, takes the picture and resets the value to -1.
   */
  private fun invalidateTimer() {
    if (timerSecondsLeft > 0) {
      // Removing pending callbacks first keeps a single tick chain alive when a new timer starts
      // mid-countdown.
      timerHandler.removeCallbacksAndMessages(null)
      timerHandler.postDelayed({ invalidateTimer() }, 1000L)
      binding.takePicture.setImageResource(R.drawable.ic_close)
      binding.takePicture.setOnClickListener {
        // Cancelling drops into the idle branch, which restores the check icon and the direct
        // capture listener.
        timerSecondsLeft = -1
        invalidateTimer()
      }

      binding.timerTextView.setTextSizeRes(R.dimen.daily_timer_text_size)
      // Each digit fades in while growing, then fades out while shrinking back, so every tick
      // restarts from an invisible, unscaled-back view.
      binding.timerTextView.alpha = 0f
      binding.timerTextView.text = "$timerSecondsLeft"
      binding.timerTextView.animate().alpha(1f).setDuration(TIMER_ANIMATION_DURATION).scaleXBy(TIMER_ANIMATION_SCALE_FACTOR).scaleYBy(
        TIMER_ANIMATION_SCALE_FACTOR,
      ).withEndAction {
        binding.timerTextView.animate().alpha(0f).setDuration(TIMER_ANIMATION_DURATION).scaleXBy(-TIMER_ANIMATION_SCALE_FACTOR).scaleYBy(-TIMER_ANIMATION_SCALE_FACTOR)
      }

      timerSecondsLeft--
    } else if (timerSecondsLeft == 0) {
      takePicture()
      // Resetting to -1 returns the timer to the idle state for the next invalidateTimer call.
      timerSecondsLeft = -1
    } else {
      binding.takePicture.setImageResource(R.drawable.ic_check)
      binding.takePicture.setOnClickListener { takePicture() }
    }
  }

  companion object {
    /**
     * The fade-in and fade-out each take this long, together 800 ms, which fits inside the 1000 ms
     * tick.
     */
    const val TIMER_ANIMATION_DURATION = 400L
    const val TIMER_ANIMATION_SCALE_FACTOR = 1.0F
  }
}
