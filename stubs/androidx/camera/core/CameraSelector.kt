// Stand-in for the device camera (CameraX): there is no camera under Robolectric. Only what TakeDailyPictureView calls.
package androidx.camera.core

/**
 * Chooses a camera by the way its lens faces.
 */
class CameraSelector private constructor(private val lensFacing: Int) {
  override fun toString() = "CameraSelector(lensFacing=$lensFacing)"

  companion object {
    @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(0)
    @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(1)
  }
}
