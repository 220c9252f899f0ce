/*
 * Holds one export: both tables as JSON text plus the picture rows.
 */
package com.vanniktech.feature.daily.importexport

import com.vanniktech.daily.data.DailyPicture

data class DailyExport(
  val dailysJson: String,
  val dailyPicturesJson: String,
  val dailyPictures: List<DailyPicture> = emptyList(),
)
