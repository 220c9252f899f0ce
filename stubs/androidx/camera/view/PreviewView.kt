// Stand-in for the device camera (CameraX): there is no camera under Robolectric. Only what TakeDailyPictureView calls.
// The preview is black, as a device's preview is before its first frame.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Where the controller's camera preview would be drawn. Without a camera no frame ever arrives, so it
 * stays black, as a device's preview does before its first frame.
 */
class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
  var controller: LifecycleCameraController? = null

  init {
    setBackgroundColor(Color.BLACK)
  }
}
