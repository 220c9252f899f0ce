/*
 * Context extensions that fetch the daily database and dependencies registered as
 * application-level system services, and that map pictures to files under filesDir. Stored image
 * paths are relative to that root: a file made by dailyPictureFile as
 * filesDir/daily/abc/picture_….jpg is stored as daily/abc/picture_….jpg and resolved back by file.
 */
package com.vanniktech.feature.daily

import android.content.Context
import com.vanniktech.daily.DailyDatabase
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.daily.notifications.XYearsAgoPicture
import com.vanniktech.imageloader.FileImageWrapper
import com.vanniktech.imageloader.ImageSize
import java.io.File
import kotlinx.datetime.Clock
import kotlinx.datetime.toJavaInstant

const val SYSTEM_SERVICE_DAILY_DATABASE = "system-service-daily-database"
const val SYSTEM_SERVICE_DAILY_DEPENDENCIES = "system-service-daily-dependencies"

/**
 * Looked up through applicationContext, so every Context gets the same registered instance; a null
 * or differently typed result makes the cast throw.
 */
public val Context.database: DailyDatabase
  get() = applicationContext.getSystemService(SYSTEM_SERVICE_DAILY_DATABASE) as DailyDatabase

public val Context.dailyDependencies: DailyDependencies
  get() = applicationContext.getSystemService(SYSTEM_SERVICE_DAILY_DEPENDENCIES) as DailyDependencies

internal fun Context.file(xYearsAgoPicture: XYearsAgoPicture) = File(dailyRootDirectory(), xYearsAgoPicture.dailyPicturePath)
internal fun Context.file(dailyPicture: DailyPicture) = File(dailyRootDirectory(), dailyPicture.imagePath)

internal fun Context.dailyPictureFile(dailyId: String): FileImageWrapper {
  val dailyDirectory = dailyDirectory(dailyId)
  // Creates daily/<id>/ and missing parents; if that fails, createTempFile throws an IOException.
  dailyDirectory.mkdirs()

  val now = Clock.System.now()
  // createTempFile inserts a random part between the timestamp prefix and .jpg, so pictures taken
  // in the same millisecond still get distinct files.
  val file = File.createTempFile("picture_${now.toEpochMilliseconds()}", IMAGE_ENDING, dailyDirectory)
  return FileImageWrapper(
    file = file,
    imagePath = relativeImagePath(file),
    now = now.toJavaInstant()
  )
}

internal fun Context.dailyDirectory(dailyId: String) = File(dailyRootDirectory(), DAILY_DIRECTORY).resolve(dailyId)

internal fun Context.dailyRootDirectory() = filesDir

/**
 * Throws IllegalArgumentException if the file has no relative path from filesDir.
 */
internal fun Context.relativeImagePath(file: File) = file.toRelativeString(dailyRootDirectory())

internal fun DailyPicture.imageSize() = ImageSize(width = imageWidth, height = imageHeight)
