/*
 * Serializable form of a daily picture, holding its created, date and updated values as Long.
 */
package com.vanniktech.feature.daily.importexport

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the serialized keys of the image fields independently of the property names.
 */
@Serializable
data class DailyPictureDto(
  val id: String,
  val created: Long,
  val date: Long,
  val updated: Long,
  @SerialName("image_path") val imagePath: String,
  @SerialName("image_width") val imageWidth: Int,
  @SerialName("image_height") val imageHeight: Int,
  val daily: String,
)
