/*
 * Saves an edited daily image by one of two routes: when a path and a source are both set, it
 * passes them to updateDailyImage with the current time, today's date and the size of the stored
 * source file; otherwise a saved picture, if set, is inserted into the repository with its file's
 * dimensions.
 */
package com.vanniktech.feature.daily

import E7.A_2
import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.lifecycleScope
import com.vanniktech.time.today
import dailydata.dailyGraph
import dailydata.dailyPictureFile
import dailydata.updateDailyImage
import dailymodel.DailyPicture
import imageedit.EditImageView
import imageedit.size
import kotlinx.coroutines.launch
import uikit.requireActivity
import java.io.File

class DailyEditImageView(context: Context, attrs: AttributeSet?) : EditImageView(context, attrs) {
  var imagePath: String? = null
  var imageSource: A_2? = null
  var savedImage: DailyPicture? = null

  override fun save() {
    // Properties are copied to locals so the null checks smart-cast and hold for the whole call.
    val imagePath = imagePath
    val savedImage = savedImage
    val imageSource = imageSource
    val activity = context.requireActivity()

    when {
      imagePath != null && imageSource != null -> {
        updateDailyImage(
          activity,
          imagePath,
          activity.dailyGraph.clock.now(),
          imageSource,
          File(activity.dailyGraph.imageStorage.read(imageSource)).size(),
          today(activity.dailyGraph.clock),
        )
      }
      // Reached only when the path or the source is missing; if savedImage is null too, nothing is
      // saved.
      savedImage != null -> {
        val file = activity.dailyPictureFile(savedImage)
        val size = file.size()
        activity.lifecycleScope.launch {
          activity.dailyGraph.dailyRepository.insert(savedImage, size.width, size.height)
        }
      }
    }
  }
}
