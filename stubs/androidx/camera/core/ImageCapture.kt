// Stand-in for the device camera (CameraX): there is no camera under Robolectric. Only what TakeDailyPictureView calls.
package androidx.camera.core

import android.net.Uri
import java.io.File

/**
 * Holds the types that describe where a capture goes and how its outcome is reported.
 */
class ImageCapture private constructor() {
  interface OnImageSavedCallback {
    fun onImageSaved(outputFileResults: OutputFileResults)

    fun onError(exception: ImageCaptureException)
  }

  /**
   * The file a capture is written into.
   */
  class OutputFileOptions private constructor(val file: File) {
    class Builder(private val file: File) {
      fun build() = OutputFileOptions(file)
    }
  }

  class OutputFileResults(val savedUri: Uri?)
}
