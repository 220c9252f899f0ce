/*
 * Callbacks for camera, gallery and picture-tap actions, on top of what AdsDelegateAble requires.
 */
package com.vanniktech.feature.daily

import android.widget.ImageView

import com.vanniktech.feature.ads.AdsDelegateAble

interface DailyDelegate : AdsDelegateAble {
  fun onAddDailyPictureViaCameraClicked()
  fun onPictureViaGalleryAdded()
  fun onDailyPictureClicked(imageView: ImageView?, dailyPictureId: String)
}
