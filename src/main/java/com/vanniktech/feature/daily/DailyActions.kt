/*
 * Adds daily pictures from the camera, the gallery or a content URI, stores them, and deletes
 * them. takePicture, importFromGallery and importImageFromUri all pass through purchase. purchase
 * hands purchaseIfNecessary the unlimited_pictures SKU and a rewarded-ad fallback that runs the
 * same action. On the URI path, the image is copied into a new picture file after the user picks a
 * date. save then writes a DailyPicture row and resets the daily notification and reminder worker.
 * Deletion waits for the user to confirm.
 */
package com.vanniktech.feature.daily

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.vanniktech.daily.data.DailyPicture
import com.vanniktech.feature.ads.AdsDelegate
import com.vanniktech.feature.ads.showAdRewarding
import com.vanniktech.feature.billing.purchaseIfNecessary
import com.vanniktech.feature.daily.notifications.cancelDailyNotification
import com.vanniktech.feature.daily.notifications.enqueueDailyReminderWorker
import com.vanniktech.imageloader.FileImageWrapper
import com.vanniktech.rx.subscribeThrowing
import com.vanniktech.rxpermission.Permission
import com.vanniktech.rxpermission.RealRxPermission
import com.vanniktech.time.localDate
import com.vanniktech.time.showDatePicker
import com.vanniktech.ui.MimeType
import com.vanniktech.ui.asActivity
import com.vanniktech.ui.importFile
import com.vanniktech.ui.openPermissionSettings
import com.vanniktech.ui.showError
import com.vanniktech.ui.showYesNoDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

import kotlinx.datetime.LocalDate
import kotlinx.datetime.toKotlinInstant

import okio.buffer
import okio.sink
import okio.source

/**
 * Nothing is removed unless the user confirms. Then the row is deleted, then the file, and
 * onDeleted lets the caller refresh.
 */
internal fun Activity.delete(
  file: File,
  dailyPicture: DailyPicture,
  onDeleted: () -> Unit,
) {
  showYesNoDialog(
    getString(R.string.daily_picture_dialog_delete_title),
    getString(R.string.daily_picture_dialog_delete_message),
    onPositive = {
      database.dailyPictureQueries.deleteById(dailyPicture.id)
      file.delete()
      onDeleted.invoke()
    },
  )
}

/**
 * The purchase Disposable is returned, so callers must keep or dispose it. The camera request runs
 * only through the purchase gate.
 */
@CheckReturnValue
internal fun takePicture(
  view: View,
  adsDelegate: AdsDelegate,
  onPictureTaken: () -> Unit,
) = view.context.asActivity().purchase(adsDelegate) { view.actuallyTakePicture(onPictureTaken) }

@CheckReturnValue
internal fun importFromGallery(
  activity: Activity,
  adsDelegate: AdsDelegate,
  requestCode: Int,
) = activity.purchase(adsDelegate) { activity.actuallyImportFromGallery(requestCode) }

@CheckReturnValue
internal fun importImageFromUri(
  view: View,
  adsDelegate: AdsDelegate,
  daily: String,
  uri: Uri?,
  onPictureAdded: () -> Unit,
) = view.context.asActivity().purchase(adsDelegate) { view.actuallyImportImageFromUri(daily, uri, onPictureAdded) }

/**
 * showPurchase is true once the count reaches ten; for example, a count of 9 gives false and 10
 * gives true.
 */
@CheckReturnValue
private fun Activity.purchase(
  adsDelegate: AdsDelegate,
  onPurchased: () -> Disposable,
) = purchaseIfNecessary(
  showPurchase = dailyDependencies.queryWrapper.dailyPictureQueries.count().executeAsOne() >= 10,
  sku = "unlimited_pictures",
  onPurchased = onPurchased,
  onNotPurchased = { adsDelegate.showAdRewarding(this, dailyDependencies.rewardedInterstitialUnlimitedPicturesId, { onPurchased.invoke() }) },
)

/**
 * Asks for camera permission and handles the result on the main thread. Only GRANTED runs
 * onGranted. Both denial states offer a Snackbar action that opens the app's permission settings.
 */
@CheckReturnValue
private fun View.actuallyTakePicture(onGranted: () -> Unit) = RealRxPermission
  .getInstance(context)
  .request(Manifest.permission.CAMERA)
  .observeOn(AndroidSchedulers.mainThread())
  .subscribeThrowing {
    if (it.state() == Permission.State.GRANTED) {
      onGranted()
    } else if (it.state() == Permission.State.DENIED_NOT_SHOWN) { // We should show an explanation!
      Snackbar
        .make(this, R.string.permission_denied_not_shown, Snackbar.LENGTH_LONG)
        .setAction(R.string.change) { context.asActivity().openPermissionSettings() }
        .show()
    } else if (it.state() == Permission.State.REVOKED_BY_POLICY) {
      // A policy revocation shows an error dialog instead of a settings shortcut.
      context.asActivity().showError(R.string.permission_revoked_by_policy)
    } else if (it.state() == Permission.State.DENIED) {
      Snackbar.make(this, R.string.permission_denied, Snackbar.LENGTH_LONG).setAction(R.string.change) { context.asActivity().openPermissionSettings() }.show()
    }
  }

/**
 * This only launches the picker. The chosen image comes back through the activity result for
 * requestCode, so the empty Disposable just matches the shape of the other purchase actions.
 */
@CheckReturnValue
private fun Activity.actuallyImportFromGallery(requestCode: Int): Disposable {
  importFile(requestCode, MimeType.IMAGE_, 0)
  return Disposables.empty()
}

@CheckReturnValue
fun View.actuallyImportImageFromUri(dailyId: String, image: Uri?, onSuccess: () -> Unit): Disposable {
  // This cast throws if the hosting activity is not an AppCompatActivity.
  val activity = context.asActivity() as AppCompatActivity

  // A null URI is reported with the not-found error string, and nothing is written.
  if (image == null) {
    activity.showError(R.string.error_http_status_code_404)
    return Disposables.empty()
  }

  // The picker starts at today's date from the injected clock. All copying happens in its
  // callback, which the returned Disposable does not track.
  activity.showDatePicker(activity.dailyDependencies.clock.localDate()) { date ->
    try {
      // If the resolver returns a null stream, nothing happens: no file, no row and no callback.
      activity.contentResolver.openInputStream(image)?.let {
        val imageWrapper = activity.dailyPictureFile(dailyId)

        // Closing both use blocks flushes the sink, so the file is complete before save measures
        // it.
        it.source().buffer().use { source ->
          imageWrapper.file.sink().buffer().use { sink ->
            sink.writeAll(source)
          }
        }

        activity.save(dailyId, imageWrapper, date)
        onSuccess()
      }
    } catch (e: FileNotFoundException) {
      // A missing source maps to the 404 message and a denied read to the 401 message.
      activity.showError(R.string.error_http_status_code_404)
    } catch (e: SecurityException) {
      activity.showError(R.string.error_http_status_code_401)
    }
  }

  return Disposables.empty()
}

internal fun Activity.save(
  dailyId: String,
  fileImageWrapper: FileImageWrapper,
  date: LocalDate,
) {
  // Reads the dimensions from the file on disk, so the file must be fully written before this
  // call.
  val size = fileImageWrapper.imageSize()

  // Each call generates a new random id, so saving twice produces two rows. created and updated
  // share the wrapper's timestamp.
  database
    .dailyPictureQueries
    .upsert(
      DailyPicture(
        id = UUID.randomUUID().toString(),
        created = fileImageWrapper.now.toKotlinInstant(),
        date = date,
        updated = fileImageWrapper.now.toKotlinInstant(),
        imagePath = fileImageWrapper.imagePath,
        imageWidth = size.width,
        imageHeight = size.height,
        daily = dailyId,
      ),
    )

  // Cancels this daily's pending notification, then re-enqueues the reminder worker with a reason
  // label.
  cancelDailyNotification(dailyId)
  enqueueDailyReminderWorker("Took DailyPicture")
}
