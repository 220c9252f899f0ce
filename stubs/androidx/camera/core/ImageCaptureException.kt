// Stand-in for the device camera (CameraX): there is no camera under Robolectric. Only what TakeDailyPictureView calls.
package androidx.camera.core

/**
 * Reported to ImageCapture.OnImageSavedCallback.onError when a capture could not be saved.
 */
class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)
