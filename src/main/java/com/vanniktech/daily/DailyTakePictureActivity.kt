/*
 * Opens the full-screen take-picture view for one daily. It reads the daily id from the intent and
 * finishes at once when the id is missing. Otherwise it inflates the layout and passes the
 * activity and the id to the view.
 */
package com.vanniktech.daily

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vanniktech.daily.databinding.ActivityDailyTakePictureBinding
import com.vanniktech.feature.languages.localized
import com.vanniktech.ui.finishTransition
import com.vanniktech.ui.setFullScreen

class DailyTakePictureActivity : AppCompatActivity() {
  private lateinit var binding: ActivityDailyTakePictureBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val dailyId = intent.getStringExtra(ARG_DAILY_ID) ?: run {
      finish()
      return
    }

    binding = ActivityDailyTakePictureBinding.inflate(layoutInflater)

    setFullScreen(binding.root)
    binding.takeDailyPictureView.setUp(this, dailyId)
  }

  override fun finish() {
    super.finish()
    finishTransition()
  }

  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(newBase)
    // As in the other activities, the empty configuration passes through localized before it is
    // applied.
    applyOverrideConfiguration(Configuration())
  }

  override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
    super.applyOverrideConfiguration(overrideConfiguration.localized(this))
  }

  companion object {
    const val ARG_DAILY_ID = "arg-daily-id"
  }
}
