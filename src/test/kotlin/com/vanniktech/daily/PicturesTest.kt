/*
 * Drives the main screen and the take-picture screen with native graphics, checking the stored
 * picture rows in app.database and the image files under filesDir/daily/<album id>. Each test
 * builds and idles the main activity before tapping, so its album list is shown. Gallery and
 * shared imports go through pickFromGallery and then pickDate, which answers the DatePickerDialog
 * the import opens. Camera capture instead dates the picture today. Rx io work runs in place
 * between setUp and tearDown, so a short idle of the main looper is enough to let each step
 * settle.
 */
package com.vanniktech.daily

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import com.vanniktech.daily.data.Daily
import com.vanniktech.feature.daily.DailyListView
import com.vanniktech.feature.daily.database
import com.vanniktech.time.localDate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.function.Supplier
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Adding pictures: the camera screen (stand-in camera, 640x480), gallery and Uri import behind the
 * date picker, and images shared into the app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PicturesTest {
  private val app = RuntimeEnvironment.getApplication()

  // The album list queries on the io scheduler; running it in place keeps the tests in step.
  @Before fun setUp() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

  /**
   * Restores the default schedulers so the trampoline handler does not carry over into other test
   * classes.
   */
  @After fun tearDown() = RxJavaPlugins.reset()

  @Test fun cameraCaptureWithGrantedPermissionStoresPictureDatedToday() {
    // With the permission granted, the camera button starts the take-picture screen directly.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    val daily = album("Garden")
    val main = Robolectric.buildActivity(DailyMainActivity::class.java).setup().get()
    idle()

    main.findViewById<View>(com.vanniktech.feature.daily.R.id.camera).performClick()
    idle()
    // Building the camera screen from the intent the main screen started keeps the album id extra
    // the main screen put in it.
    val camera = Robolectric.buildActivity(DailyTakePictureActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
    camera.findViewById<View>(com.vanniktech.feature.daily.R.id.takePicture).performClick()
    idle()

    val picture = pictures(daily).single()
    assertEquals(Clock.System.localDate(), picture.date)
    // Capture in this test environment yields 640x480 images, and the stored row records those
    // dimensions.
    assertEquals(640 to 480, picture.imageWidth to picture.imageHeight)
    val file = File(app.filesDir, picture.imagePath)
    assertTrue(file.isFile)
    // Files go into a directory named after the album id under filesDir/daily.
    assertEquals(File(app.filesDir, "daily/${daily.id}"), file.parentFile)
    assertTrue(camera.isFinishing)
    // The camera screen finishes with RESULT_OK after saving.
    assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
  }

  @Test fun timerOfThreeSecondsCapturesOnceTheTimeHasPassed() {
    val daily = album("Balcony")
    val camera = cameraScreen(daily)

    camera.findViewById<View>(com.vanniktech.feature.daily.R.id.timer3).performClick()
    // idleFor advances the looper clock, so at 2900 ms the three-second timer has not fired yet.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
    assertEquals(0, pictures(daily).size)

    // A further 200 ms brings the total to 3100 ms, past three seconds, so exactly one picture is
    // taken and the screen closes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    assertEquals(1, pictures(daily).size)
    assertTrue(camera.isFinishing)
  }

  @Test fun torchIsOfferedForTheBackCameraOnly() {
    val camera = cameraScreen(album("Desk"))
    val torch = camera.findViewById<View>(com.vanniktech.feature.daily.R.id.torch)
    val toggleCamera = camera.findViewById<View>(com.vanniktech.feature.daily.R.id.toggleCamera)
    assertEquals(View.VISIBLE, torch.visibility)

    toggleCamera.performClick()
    // INVISIBLE rather than GONE, so the torch button keeps its layout space while the front
    // camera is active.
    assertEquals(View.INVISIBLE, torch.visibility)
    toggleCamera.performClick()
    assertEquals(View.VISIBLE, torch.visibility)
  }

  @Test fun galleryImportStoresPickedDateAndImageSize() {
    val daily = album("Street")
    val main = Robolectric.buildActivity(DailyMainActivity::class.java).setup().get()
    idle()

    val image = jpeg("street.jpg", 320, 200)
    pickFromGallery(main, Intent().setData(image))
    pickDate(LocalDate(2023, 5, 17))

    val picture = pictures(daily).single()
    assertEquals(LocalDate(2023, 5, 17), picture.date)
    assertEquals(320 to 200, picture.imageWidth to picture.imageHeight)
    val file = File(app.filesDir, picture.imagePath)
    assertEquals(File(app.filesDir, "daily/${daily.id}"), file.parentFile)
    // The stored file is a byte-for-byte copy of the picked image.
    assertTrue(File(image.path!!).readBytes().contentEquals(file.readBytes()))
  }

  @Test fun importErrorsShowTheirMessagesAndStoreNothing() {
    val daily = album("Street")
    val main = Robolectric.buildActivity(DailyMainActivity::class.java).setup().get()
    idle()

    // The gallery answered without a Uri.
    pickFromGallery(main, Intent())
    assertEquals(app.getString(R.string.error_http_status_code_404), ShadowToast.getTextOfLatestToast())

    // All three failures end in a toast, so resetting here makes the next assertion read only the
    // toast from the missing-file case.
    ShadowToast.reset()
    pickFromGallery(main, Intent().setData(Uri.fromFile(File(app.cacheDir, "missing.jpg"))))
    // The missing file is noticed only after a date is picked.
    pickDate(LocalDate(2023, 5, 17))
    assertEquals(app.getString(R.string.error_http_status_code_404), ShadowToast.getTextOfLatestToast())

    val refused = Uri.parse("content://com.example.photos/refused.jpg")
    // Opening this Uri now throws SecurityException, which the import reports with the 401
    // message.
    shadowOf(app.contentResolver).registerInputStreamSupplier(refused, Supplier { throw SecurityException("no grant") })
    pickFromGallery(main, Intent().setData(refused))
    pickDate(LocalDate(2023, 5, 17))
    assertEquals(app.getString(R.string.error_http_status_code_401), ShadowToast.getTextOfLatestToast())

    // None of the failed imports leaves a row behind.
    assertEquals(0, pictures(daily).size)
  }

  @Test fun sharedImageWithTwoAlbumsShowsChooserAndImportsIntoChosenOne() {
    val first = album("Alpha")
    val second = album("Beta")
    val share = Intent(app, DailyMainActivity::class.java)
      .setAction(Intent.ACTION_SEND)
      .setType("image/jpeg")
      .putExtra(Intent.EXTRA_STREAM, jpeg("shared.jpg", 200, 300))
    // A shared image with two albums present opens a chooser instead of importing straight away.
    Robolectric.buildActivity(DailyMainActivity::class.java, share).setup()
    idle()

    // The chooser is told apart from other shown dialogs by its first list item being a
    // DailyAction.
    val chooser = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().single { it.listView?.adapter?.getItem(0) is DailyListView.DailyAction }
    val names = (0 until chooser.listView.adapter.count).map { (chooser.listView.adapter.getItem(it) as DailyListView.DailyAction).daily.name }
    assertEquals(listOf("Alpha", "Beta"), names)
    shadowOf(chooser).clickOnItem(names.indexOf("Beta"))
    idle()
    // A leap day is picked, and it is stored unchanged.
    pickDate(LocalDate(2024, 2, 29))

    assertEquals(0, pictures(first).size)
    val picture = pictures(second).single()
    assertEquals(LocalDate(2024, 2, 29), picture.date)
    assertEquals(200 to 300, picture.imageWidth to picture.imageHeight)
  }

  private fun album(name: String): Daily {
    val now = Clock.System.now()
    // Random ids keep several albums in one test apart. dailyReminder is set to true.
    return Daily(id = UUID.randomUUID().toString(), created = now, name = name, updated = now, dailyReminder = true)
      .also { app.database.dailyQueries.upsert(it) }
  }

  /**
   * Opens the camera screen directly for an album, without going through the main screen.
   */
  private fun cameraScreen(daily: Daily) = Robolectric.buildActivity(
    DailyTakePictureActivity::class.java,
    Intent(app, DailyTakePictureActivity::class.java).putExtra(DailyTakePictureActivity.ARG_DAILY_ID, daily.id),
  ).setup().get()

  private fun pictures(daily: Daily) = app.database.dailyPictureQueries.byDailyIds(listOf(daily.id)).executeAsList()

  /**
   * Advances the main looper by 100 ms, running every task due within that time.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

  private fun jpeg(name: String, width: Int, height: Int): Uri {
    val file = File(app.cacheDir, name)
    // Writes a JPEG of the requested size into cacheDir and returns its file Uri.
    file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return Uri.fromFile(file)
  }

  /** Taps the album row's gallery button and answers the picker it started with [result]. */
  private fun pickFromGallery(main: DailyMainActivity, result: Intent) {
    main.findViewById<View>(com.vanniktech.feature.daily.R.id.gallery).performClick()
    idle()
    val picker = shadowOf(main).nextStartedActivityForResult
    // The gallery button starts a GET_CONTENT picker for result.
    assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
    // Delivers result to the main screen as the picker's RESULT_OK answer.
    shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, result)
    idle()
  }

  private fun pickDate(date: LocalDate) {
    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
    // DatePickerDialog months are zero-based, so May, month number 5, is passed as 4.
    dialog.updateDate(date.year, date.monthNumber - 1, date.dayOfMonth)
    // The positive button confirms the date and starts the import.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
  }
}
