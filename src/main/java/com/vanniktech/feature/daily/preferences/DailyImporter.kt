/*
 * Imports a daily backup zip in two steps: import launches the system file picker, and
 * importActivityResult handles the returned result. The result step reads the zip on an I/O thread
 * and collects the two JSON entries into a DailyExport. It writes the other image entries under
 * the daily root directory, then passes the JSON to DailyExportImportDatabase. Errors are mapped
 * to user-facing messages on the main thread.
 */
package com.vanniktech.feature.daily.preferences

import android.app.Activity
import android.content.Intent
import com.vanniktech.feature.daily.DATABASE_DAILYS_JSON_NAME
import com.vanniktech.feature.daily.DATABASE_DAILY_PICTURES_JSON_NAME
import com.vanniktech.feature.daily.R
import com.vanniktech.feature.daily.dailyRootDirectory
import com.vanniktech.feature.daily.database
import com.vanniktech.feature.daily.importexport.DailyExport
import com.vanniktech.feature.daily.importexport.DailyExportImportDatabase
import com.vanniktech.ui.LoadingDialog
import com.vanniktech.ui.MimeType
import com.vanniktech.ui.importFile
import com.vanniktech.ui.isExtensionIncluded
import com.vanniktech.ui.showError
import com.vanniktech.ui.showMessage
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipInputStream
import timber.log.Timber

internal class DailyImporter {
  fun import(activity: Activity) {
    activity.importFile(REQUEST_CODE, MimeType.ZIP, R.string.daily_import)
  }

  @CheckReturnValue
  fun importActivityResult(
    activity: Activity,
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ): Disposable {
    // Other request codes, cancelled picks and missing data all get an empty Disposable, so
    // callers can keep or dispose the return value without checking it.
    if (
      requestCode == REQUEST_CODE &&
      resultCode == Activity.RESULT_OK &&
      data != null
    ) {
      val loadingDialog = LoadingDialog.show(activity)

      return Completable
        .fromCallable {
          // A missing Uri or a null stream throws IllegalArgumentException from requireNotNull,
          // which falls into the generic error branch. If openInputStream throws
          // FileNotFoundException, that gets its own message below.
          val inputStream = requireNotNull(data.data)
            .let { uri ->
              requireNotNull(activity.contentResolver.openInputStream(uri))
            }
          // Both fields start empty; if either JSON entry is absent from the zip, that field stays
          // blank and the check after the loop rejects the import.
          var import = DailyExport("", "")

          inputStream.use { stream ->
            ZipInputStream(stream).use { zip ->
              var zipEntry: ZipEntry? = zip.nextEntry

              while (zipEntry != null) {
                // A repeated entry name replaces the earlier value, so the last occurrence in the
                // archive wins.
                when (zipEntry.name) {
                  DATABASE_DAILYS_JSON_NAME -> import = import.copy(
                    dailysJson = zip.readBytes().toString(Charset.forName("UTF-8"))
                  )
                  DATABASE_DAILY_PICTURES_JSON_NAME -> import = import.copy(
                    dailyPicturesJson = zip.readBytes().toString(Charset.forName("UTF-8"))
                  )
                  else -> {
                    val dailyRootDirectory = activity.dailyRootDirectory()
                    // Only entries with an image extension are kept. The canonical comparison
                    // appends a separator, so a sibling folder whose name merely starts with the
                    // root name does not pass.
                    val image = dailyRootDirectory
                      .resolve(zipEntry.name)

                    // Entries that would end up outside of the daily directory are skipped.
                    if (isExtensionIncluded(MimeType.IMAGE, image.extension) &&
                      image.canonicalPath.startsWith(dailyRootDirectory.canonicalPath + File.separator)
                    ) {
                      // Entry names may contain subfolders, so the parent directories are created
                      // before writing.
                      image.parentFile?.mkdirs()

                      // writeBytes replaces any existing file at the same path.
                      image.writeBytes(zip.readBytes())
                    }
                  }
                }

                // Entries that were skipped are never read; closeEntry moves past their remaining
                // bytes before the next entry is fetched.
                zip.closeEntry()
                zipEntry = zip.nextEntry
              }
            }
          }

          // isBlank also rejects JSON entries that contain only whitespace.
          if (import.dailysJson.isBlank() || import.dailyPicturesJson.isBlank()) {
            throw InvalidImportSchema()
          }

          DailyExportImportDatabase(activity.database).import(import)
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          {
            loadingDialog.dismiss()
            activity.showMessage(R.string.import_successful)
          },
          { error ->
            loadingDialog.dismiss()
            // Only the else branch logs the error. ZipException shows the archive library's own
            // message when it has one, and otherwise a generic failure text.
            when (error) {
              is FileNotFoundException -> activity.showError(R.string.error_http_status_code_404)
              is InvalidImportSchema -> activity.showError(R.string.error_http_status_code_406)
              is SecurityException -> activity.showError(R.string.error_http_status_code_401)
              is ZipException -> {
                activity.showError(
                  error.localizedMessage
                    ?: error.message
                    ?: activity.getString(R.string.error_failure)
                )
              }
              else -> {
                Timber.tag("dailyImport").e(error)
                activity.showError(R.string.error_retry)
              }
            }
          }
        )
    } else {
      return Disposables.empty()
    }
  }

  /**
   * Private type used only to route the blank-JSON case to its own message in the error handler.
   */
  private class InvalidImportSchema : IllegalArgumentException()

  companion object {
    /**
     * The same constant is used to launch the picker and to match the result, so the two sides
     * always agree.
     */
    private const val REQUEST_CODE = 631
  }
}
