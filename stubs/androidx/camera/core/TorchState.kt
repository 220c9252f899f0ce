// Stand-in for the device camera (CameraX): there is no camera under Robolectric. Only what TakeDailyPictureView calls.
package androidx.camera.core

/**
 * The values of LifecycleCameraController.torchState.
 */
object TorchState {
  const val OFF = 0
  const val ON = 1
}
