/*
 * Shows one stored daily picture full screen: it reads the picture id from the launching intent,
 * looks the row up through the shared query wrapper, and hands it to the layout's picture view
 * under a fixed transition name. Without an id or a matching row, it finishes before any layout is
 * inflated.
 */
package com.vanniktech.daily

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vanniktech.daily.databinding.ActivityDailyPictureBinding
import com.vanniktech.feature.daily.dailyDependencies
import com.vanniktech.feature.languages.localized
import com.vanniktech.ui.finishTransition
import com.vanniktech.ui.setFullScreen

class DailyPictureActivity : AppCompatActivity() {
  private lateinit var binding: ActivityDailyPictureBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val id = intent.getStringExtra(ARG_DAILY_PICTURE_ID)

    if (id == null) {
      finish()
      return
    }

    // executeAsOneOrNull gives null when no row has this id, so the activity closes instead of
    // showing an empty view.
    val dailyPicture = dailyDependencies.queryWrapper.dailyPictureQueries.byId(id).executeAsOneOrNull() ?: run {
      finish()
      return
    }

    binding = ActivityDailyPictureBinding.inflate(layoutInflater)

    setFullScreen(binding.root)
    binding.dailyPictureView.setUp(SCENE_TRANSITION_NAME, dailyPicture)
  }

  override fun finish() {
    super.finish()
    finishTransition()
  }

  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(newBase)
    // The empty configuration goes through the overridden applyOverrideConfiguration below, so the
    // localized form is applied from the start.
    applyOverrideConfiguration(Configuration())
  }

  override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
    super.applyOverrideConfiguration(overrideConfiguration.localized(this))
  }

  companion object {
    const val ARG_DAILY_PICTURE_ID = "arg-daily-picture-id"
    const val SCENE_TRANSITION_NAME = "image"
  }
}
