/*
 * Converts daily records and their pictures between database objects and serializable DTOs in both
 * directions. Timestamps and dates go through InstantAdapter and LocalDateAdapter, and all other
 * fields are copied unchanged.
 */
package com.vanniktech.feature.daily.importexport

import com.vanniktech.daily.data.Daily
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.database.InstantAdapter
import com.vanniktech.feature.database.LocalDateAdapter

/**
 * Reverses Daily.asDtoObject: created and updated are decoded by InstantAdapter. A round trip
 * keeps id, name and dailyReminder unchanged.
 */
fun DailyDto.asDatabaseObject(): Daily = Daily(
  id = id,
  created = InstantAdapter.decode(created),
  name = name,
  updated = InstantAdapter.decode(updated),
  dailyReminder = dailyReminder,
)

/**
 * Date is decoded by LocalDateAdapter, while created and updated use InstantAdapter, so the two
 * adapters must not be swapped.
 */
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

/**
 * Field order differs from the DTO constructor, but named arguments make that harmless.
 */
fun Daily.asDtoObject(): DailyDto = DailyDto(
  id = id,
  name = name,
  created = InstantAdapter.encode(created),
  updated = InstantAdapter.encode(updated),
  dailyReminder = dailyReminder,
)

/**
 * The date goes through LocalDateAdapter, not InstantAdapter.
 */
fun DailyPicture.asDtoObject(): DailyPictureDto = DailyPictureDto(
  id = id,
  created = InstantAdapter.encode(created),
  date = LocalDateAdapter.encode(date),
  updated = InstantAdapter.encode(updated),
  imagePath = imagePath,
  imageWidth = imageWidth,
  imageHeight = imageHeight,
  daily = daily,
)
