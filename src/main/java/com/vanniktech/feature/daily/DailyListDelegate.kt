/*
 * Callbacks a daily list screen raises for user actions and empty-state changes, on top of the ad
 * hooks inherited from AdsDelegateAble.
 */
package com.vanniktech.feature.daily

import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.ads.AdsDelegateAble

interface DailyListDelegate : AdsDelegateAble {
  fun onAddPictureClicked(daily: Daily)

  fun onCreateDailyClicked()

  fun onDailyClicked(daily: Daily)

  fun onDailyPictureClicked(dailyPicture: DailyPicture)

  fun onEmptyState(isShowing: Boolean)

  fun onPictureViaGalleryAdded()
}
