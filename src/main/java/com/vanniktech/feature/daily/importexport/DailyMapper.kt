package com.vanniktech.feature.daily.importexport

import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.database.InstantAdapter
import com.vanniktech.feature.database.LocalDateAdapter

/**
 * Inverse of Daily.asDtoObject. Timestamps are decoded by the same adapters that encoded them on
 * export.
 */
fun DailyDto.asDatabaseObject(): Daily = Daily(
  id = id,
  created = InstantAdapter.decode(created),
  name = name,
  updated = InstantAdapter.decode(updated),
  dailyReminder = dailyReminder,
)

fun DailyPictureDto.asDatabaseObject(): DailyPicture = DailyPicture(
  id = id,
  created = InstantAdapter.decode(created),
  date = LocalDateAdapter.decode(date),
  updated = InstantAdapter.decode(updated),
  imagePath = imagePath,
  imageWidth = imageWidth,
  imageHeight = imageHeight,
  daily = daily,
)

fun Daily.asDtoObject(): DailyDto = DailyDto(
  id = id,
  name = name,
  created = InstantAdapter.encode(created).toLong(),
  updated = InstantAdapter.encode(updated).toLong(),
  dailyReminder = dailyReminder,
)

/**
 * The date goes through LocalDateAdapter, not InstantAdapter. Each adapter result is converted
 * with toLong() because the DTO holds these fields as Long.
 */
fun DailyPicture.asDtoObject(): DailyPictureDto = DailyPictureDto(
  id = id,
  created = InstantAdapter.encode(created).toLong(),
  date = LocalDateAdapter.encode(date).toLong(),
  updated = InstantAdapter.encode(updated).toLong(),
  imagePath = imagePath,
  imageWidth = imageWidth,
  imageHeight = imageHeight,
  daily = daily,
)
