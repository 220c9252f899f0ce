// Stand-in for the device camera (CameraX): there is no camera under Robolectric. Only what TakeDailyPictureView calls.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Where the controller's camera preview would be drawn; without a camera it stays empty.
 */
class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
  var controller: LifecycleCameraController? = null
}
