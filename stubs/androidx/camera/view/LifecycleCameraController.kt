// Stand-in for the device camera (CameraX): there is no camera under Robolectric. Only what TakeDailyPictureView calls.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.TorchState
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import java.util.concurrent.Executor

/**
 * A device with a back camera (with a torch) and a front camera. A capture writes a plain
 * [IMAGE_WIDTH] x [IMAGE_HEIGHT] JPEG in one colour into the requested file.
 */
class LifecycleCameraController(@Suppress("UNUSED_PARAMETER") context: Context) {
  private val cameras = listOf(CameraSelector.DEFAULT_BACK_CAMERA, CameraSelector.DEFAULT_FRONT_CAMERA)
  private val mutableTorchState = MutableLiveData(TorchState.OFF)
  private var lifecycleOwner: LifecycleOwner? = null

  val torchState: LiveData<Int> get() = mutableTorchState

  /**
   * Switching the camera turns the torch off.
   */
  var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    set(value) {
      field = value
      mutableTorchState.value = TorchState.OFF
    }

  fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
    this.lifecycleOwner = lifecycleOwner
  }

  fun hasCamera(cameraSelector: CameraSelector) = cameraSelector in cameras

  /**
   * Only the back camera has a torch.
   */
  fun enableTorch(torchEnabled: Boolean) {
    if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
      mutableTorchState.value = if (torchEnabled) TorchState.ON else TorchState.OFF
    }
  }

  fun takePicture(
    outputFileOptions: ImageCapture.OutputFileOptions,
    executor: Executor,
    imageSavedCallback: ImageCapture.OnImageSavedCallback,
  ) {
    val file = outputFileOptions.file
    val error = when (lifecycleOwner) {
      null -> ImageCaptureException("Not bound to a lifecycle", null)
      else -> try {
        val bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.DKGRAY)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        bitmap.recycle()
        null
      } catch (e: IOException) {
        ImageCaptureException("Could not write $file", e)
      }
    }

    executor.execute {
      if (error == null) imageSavedCallback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file))) else imageSavedCallback.onError(error)
    }
  }

  companion object {
    const val IMAGE_WIDTH = 640
    const val IMAGE_HEIGHT = 480
  }
}
