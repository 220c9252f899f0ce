/*
 * Builds a zip of the daily database and its picture files on an I/O thread, then shares it from
 * the main thread. The database is turned into two JSON strings plus a list of pictures. Each JSON
 * string becomes a fixed-name entry, and each picture file is stored under its relative image
 * path, which is the layout DailyImporter reads back. The caller owns the returned Disposable and
 * disposing it stops an unfinished export.
 */
package com.vanniktech.feature.daily.preferences

import android.app.Activity
import com.vanniktech.feature.daily.DATABASE_DAILYS_JSON_NAME
import com.vanniktech.feature.daily.DATABASE_DAILY_PICTURES_JSON_NAME
import com.vanniktech.feature.daily.R
import com.vanniktech.feature.daily.file
import com.vanniktech.feature.daily.dailyDependencies
import com.vanniktech.feature.daily.database
import com.vanniktech.feature.daily.importexport.DailyExportImportDatabase
import com.vanniktech.feature.daily.relativeImagePath
import com.vanniktech.ui.LoadingDialog
import com.vanniktech.ui.share
import com.vanniktech.ui.showError
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import timber.log.Timber

internal class DailyExporter {
  @CheckReturnValue
  fun export(activity: Activity): Disposable {
    val loadingDialog = LoadingDialog.show(activity)

    return Single
      .fromCallable {
        // We only ever want a single export.
        activity.filesDir.resolve("exports/").deleteRecursively()
        // The zip is written under the cache directory, which is emptied and recreated so only the
        // newest archive remains there.
        val exportsDir = activity.cacheDir.resolve("exports/").apply {
          deleteRecursively()
          mkdirs()
        }

        val export = DailyExportImportDatabase(activity.database).export()

        // The epoch-millisecond value from the injected clock keeps names distinct per export, for
        // example daily-1700000000000.zip.
        val exportFile = exportsDir.resolve("daily-${activity.dailyDependencies.clock.now().toEpochMilliseconds()}.zip")

        ZipOutputStream(exportFile.outputStream()).use { zip ->
          zip.putNextEntry(ZipEntry(DATABASE_DAILYS_JSON_NAME))
          zip.write(export.dailysJson.toByteArray())
          zip.closeEntry()

          zip.putNextEntry(ZipEntry(DATABASE_DAILY_PICTURES_JSON_NAME))
          zip.write(export.dailyPicturesJson.toByteArray())
          zip.closeEntry()

          // Pictures whose file is missing or zero bytes long are left out instead of being
          // written as empty entries.
          export
            .dailyPictures
            .map { dailyPicture -> activity.file(dailyPicture) }
            .filter { image -> image.exists() && image.length() > 0 }
            .forEach { image ->
              zip.putNextEntry(ZipEntry(activity.relativeImagePath(image)))
              // readBytes loads each whole image into memory before it is written to the entry.
              zip.write(image.readBytes())
              zip.closeEntry()
            }
        }

        return@fromCallable exportFile
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { exportFile ->
          loadingDialog.dismiss()
          activity.share(file = exportFile, title = activity.getString(R.string.daily_export))
        },
        { error ->
          loadingDialog.dismiss()
          Timber.tag("dailyExport").e(error)
          activity.showError(R.string.error_retry)
        }
      )
  }
}
