/*
 * Drives the create-PDF flow under Robolectric from start to end. It launches MainActivity and
 * follows the intent that fab_create_pdf starts into CreatePdfActivity. It feeds that activity
 * images made on the spot and served through the app's FileProvider, and answers the naming
 * dialog. It then opens the written PDF with PdfBox to check page size, image size and colour. The
 * helpers run in the order the screens need: openCreateScreen, then pick or the camera flow, then
 * create, then pages or createdFiles.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import com.zensatec.sonic.imagestopdfconverterkotlin.utils.BaseObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * FileProvider keeps the roots it read in a static cache, which outlives a test in Robolectric's
 * sandbox while each test gets new data folders: each test starts with none.
 */
internal fun forgetFileProviderRoots() {
    // getDeclaredField throws NoSuchFieldException if the FileProvider in use has no field of that
    // name.
    val cache = FileProvider::class.java.getDeclaredField("sCache")
    cache.isAccessible = true
    (cache.get(null) as MutableMap<*, *>).clear()
}

/** Jobs 9 to 12: from the home screen's fab_create_pdf to a PDF file on disk. */
@RunWith(RobolectricTestRunner::class)
class CreatePdfTest {

    /**
     * The application of the current test's sandbox, which is new for each test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Must equal the authority the app passes to getUriForFile, so the uris the test makes resolve
     * through the same provider.
     */
    private val authority = "com.zensatec.sonic.imagestopdfconverterkotlin.provider"
    /**
     * Set by openCreateScreen and kept, so a test can bring the home screen back after
     * CreatePdfActivity finishes.
     */
    private lateinit var home: ActivityController<MainActivity>

    @Before
    fun setUp() {
        forgetFileProviderRoots()
        // Each AsyncTask's work runs on the calling thread, so work the activity starts that way
        // is done before the test checks files.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    /**
     * Runs everything queued on the main looper, including posted dialog and adapter work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Launches the app and taps fab_create_pdf, as a user does. */
    private fun openCreateScreen(): CreatePdfActivity {
        home = Robolectric.buildActivity(MainActivity::class.java).setup()
        home.get().findViewById<Button>(R.id.fab_create_pdf).performClick()
        // The intent fab_create_pdf started is reused as it is, so CreatePdfActivity starts
        // exactly as the app starts it.
        val intent = shadowOf(home.get()).nextStartedActivity
        // Home is paused and stopped as it would be behind a new screen, so a later restart runs
        // its resume path.
        home.pause().stop()
        return Robolectric.buildActivity(CreatePdfActivity::class.java, intent).setup().get()
    }

    /** An image file the test makes, served through the app's FileProvider as the gallery would serve it. */
    private fun image(name: String, width: Int, height: Int, color: Int, orientation: Int = 0): Uri {
        // The file must lie under a root of the app's FileProvider, and the cache folder serves
        // for that here.
        val file = File(app.cacheDir, "$name.jpg")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        // JPEG at quality 95 keeps a single-colour image close enough to its colour for pages to
        // tell red, green and blue apart.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // 0 leaves the EXIF orientation unset; other values are ExifInterface codes such as
        // ORIENTATION_ROTATE_90.
        if (orientation != 0) {
            val exif = ExifInterface(file)
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            exif.saveAttributes()
        }
        return FileProvider.getUriForFile(app, authority, file)
    }

    /** Taps btn_add_image with the permission granted and answers the gallery's chooser. */
    private fun pick(activity: CreatePdfActivity, vararg uris: Uri) {
        // Granting first makes the tap go straight to the gallery instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        activity.findViewById<Button>(R.id.btn_add_image).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // 2 is the request code CreatePdfActivity uses for the gallery.
        assertEquals(2, request.requestCode)
        // The started intent is a chooser, and EXTRA_INTENT holds the gallery request inside it.
        val gallery = request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        assertEquals("image/*", gallery.type)
        val answer = Intent()
        // One uri comes back as data and several as clipData, the two shapes of a gallery answer
        // with single and multiple selection.
        if (uris.size == 1) {
            answer.data = uris[0]
        } else {
            // The first uri starts the clip and the rest are added in order, so the strip order
            // follows the argument order.
            answer.clipData = ClipData.newRawUri(null, uris[0])
            uris.drop(1).forEach { answer.clipData!!.addItem(ClipData.Item(it)) }
        }
        // Delivers the answer to the activity as the gallery's OK result.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer)
        idle()
    }

    /** Taps btn_create_pdf and answers the name dialog; null cancels it. */
    private fun create(activity: CreatePdfActivity, name: String?) {
        activity.findViewById<Button>(R.id.btn_create_pdf).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Null presses the negative button. Otherwise the name goes into the EditText that setView
        // placed as the only child of the dialog's custom frame.
        if (name == null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        } else {
            (dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(name)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Lets work posted after the button press, such as the success dialog, run before the test
        // looks.
        idle()
    }

    /**
     * Every file in the app's PDF folder, or an empty list when the folder was never made.
     */
    private fun createdFiles(): List<File> = BaseObject.getFilePath(app).listFiles()?.toList() ?: emptyList()

    /** A page of a PDF on disk: its size, and the size and main colour of its one image. */
    private data class Page(val size: PDRectangle, val imageWidth: Int, val imageHeight: Int, val color: Int)

    /**
     * The PDF is closed after reading. Each page must hold exactly one image XObject, or single
     * throws.
     */
    private fun pages(name: String): List<Page> = PDDocument.load(File(BaseObject.getFilePath(app), name)).use { document ->
        document.pages.map { page ->
            val image = page.resources.getXObject(page.resources.xObjectNames.single()) as PDImageXObject
            // The centre pixel is read, away from the image edges.
            val pixel = image.image.getPixel(image.width / 2, image.height / 2)
            // The strongest channel names the colour: for a red pixel, red is the maximum and the
            // first branch matches; ties go to the earlier branch.
            val color = when (maxOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel))) {
                Color.red(pixel) -> Color.RED
                Color.green(pixel) -> Color.GREEN
                else -> Color.BLUE
            }
            // mediaBox gives the page size, while width and height are those of the stored image.
            Page(page.mediaBox, image.width, image.height, color)
        }
    }

    /** Long-presses the first image in the strip and drags it onto the second. */
    private fun dragFirstOntoSecond(recycler: RecyclerView) {
        // Children 0 and 1 are the first two laid-out cells, so the strip must show at least two.
        val first = recycler.getChildAt(0)
        val second = recycler.getChildAt(1)
        val y = first.height / 2f
        val time = SystemClock.uptimeMillis()
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, first.width / 2f, y, 0))
        // Advancing a second of looper time lets the long-press timeout pass, which starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Moves right in 20-pixel steps up to 5 pixels inside the second cell's right edge, idling
        // after each step so the drag handler can swap cells as the touch passes them.
        for (x in (first.width / 2)..(second.right - 5) step 20) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x.toFloat(), y, 0))
            idle()
        }
        // Lifting the touch over the second cell ends the drag, with the first image now second.
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, second.right - 5f, y, 0))
        idle()
    }

    @Test
    fun galleryImagesBecomePagesInTheOrderOfTheStrip() {
        val activity = openCreateScreen()
        // Picks append to the strip: red and blue, then green, giving red, blue, green before the
        // drag.
        pick(activity, image("red", 1200, 1000, Color.RED), image("blue", 1200, 1000, Color.BLUE))
        pick(activity, image("green", 1200, 1000, Color.GREEN))
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_images)
        assertEquals(3, recycler.adapter!!.itemCount)

        // The drag swaps the first two images, so the pages should read blue, red, green.
        dragFirstOntoSecond(recycler)
        create(activity, "trip")

        val pages = pages("trip.pdf")
        assertEquals(listOf(Color.BLUE, Color.RED, Color.GREEN), pages.map { it.color })
        // With default settings, every page is A4 and has no margin.
        pages.forEach { page ->
            assertEquals(PDRectangle.A4.width, page.size.width, 0.01f)
            assertEquals(PDRectangle.A4.height, page.size.height, 0.01f)
            // 1200x1000 fits A4's width: 595x496, by getImageWidth and getImageHeight.
            assertEquals(595, page.imageWidth)
            // 1000/1200 of 595 is about 495.8, and the app stores 496.
            assertEquals(496, page.imageHeight)
        }
    }

    @Test
    fun storagePermissionIsAskedForAndItsAnswerFollowed() {
        val activity = openCreateScreen()
        // Without the permission, tapping add asks for it instead of opening the gallery.
        activity.findViewById<Button>(R.id.btn_add_image).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())

        // Calling the callback directly delivers the answer the system dialog would give.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast())

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // A grant, even after a denial, goes straight on to the gallery request with code 2.
        assertEquals(2, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun cameraPhotoIsAddedWhenTheCameraReturnsOk() {
        val activity = openCreateScreen()
        activity.findViewById<Button>(R.id.btn_camera).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // The camera button asks for CAMERA, separately from the storage permission.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Camera permission denied", ShadowToast.getTextOfLatestToast())

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The camera app writes its photo to the uri it was given.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Copies a test JPEG into the uri the activity gave the camera, doing the camera app's
        // part.
        app.contentResolver.openOutputStream(output)!!.use { out ->
            app.contentResolver.openInputStream(image("photo", 1200, 1000, Color.GREEN))!!.use { it.copyTo(out) }
        }
        // A capture with EXTRA_OUTPUT returns no data, so the activity must accept a null result
        // intent.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        idle()
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recycler_images).adapter!!.itemCount)

        create(activity, "photo")
        assertEquals(listOf(Color.GREEN), pages("photo.pdf").map { it.color })
    }

    @Test
    fun createAsksForImagesFirstAndNamesTheFile() {
        val activity = openCreateScreen()
        // With no images picked yet, create only shows a toast.
        activity.findViewById<Button>(R.id.btn_create_pdf).performClick()
        assertEquals("First select images", ShadowToast.getTextOfLatestToast())

        pick(activity, image("red", 300, 400, Color.RED))
        // A blank name still makes a file, named by getDocumentName.
        create(activity, "  ")
        // Cancelling the dialog also writes a file with a generated name, as the count of three
        // below shows.
        create(activity, null)
        create(activity, "named")
        val names = createdFiles().map { it.name }
        assertEquals(3, names.size)
        assertTrue(names.contains("named.pdf"))
        // Both generated names can appear only because they differ, which the milliseconds in
        // getDocumentName allow.
        assertEquals(2, names.count { it.startsWith("PDF_") && it.endsWith(".pdf") })
    }

    @Test
    fun successDialogSharesOpensAndReturnsHome() {
        val activity = openCreateScreen()
        pick(activity, image("blue", 800, 600, Color.BLUE))
        create(activity, "done")
        val file = File(BaseObject.getFilePath(app), "done.pdf")

        // Both buttons are checked the same way: each starts a chooser whose inner intent carries
        // the file's exact bytes.
        for (button in listOf(R.id._sharePdf, R.id._openPdf)) {
            (ShadowDialog.getLatestDialog() as Dialog).findViewById<Button>(button).performClick()
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val intent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(if (button == R.id._sharePdf) Intent.ACTION_SEND else Intent.ACTION_VIEW, intent.action)
            assertEquals("application/pdf", intent.type)
            // Both intents carry the uri as EXTRA_STREAM, so the bytes are read back through the
            // app's FileProvider.
            val bytes = app.contentResolver.openInputStream(intent.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.use { it.readBytes() }
            assertTrue(bytes.contentEquals(file.readBytes()))
            // The dialog is shown again before the next button, in case the press dismissed it.
            ShadowDialog.getLatestDialog().show()
        }

        ShadowDialog.getLatestDialog().findViewById<Button>(R.id._returnHome).performClick()
        assertTrue(activity.isFinishing)
        // The paused home screen is brought back, and its resume reloads the created list, which
        // now holds the new file.
        home.restart().start().resume()
        idle()
        val list = home.get().findViewById<RecyclerView>(R.id.recycler_created_pdfs)
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun exifOrientationTurnsTheImageUpright() {
        val activity = openCreateScreen()
        // ROTATE_90 marks the stored 1200x1000 picture as needing a quarter turn to stand upright.
        pick(activity, image("turned", 1200, 1000, Color.RED, ExifInterface.ORIENTATION_ROTATE_90))
        create(activity, "upright")
        val page = pages("upright.pdf").single()
        // Turned to 1000x1200, it fits A4's width at 595x714.
        assertEquals(595, page.imageWidth)
        // 1200/1000 of 595 is exactly 714.
        assertEquals(714, page.imageHeight)
    }

    @Test
    fun imagesKeepTheirShapeWhenScaledToThePage() {
        val activity = openCreateScreen()
        // Three shapes at once: 3:4 at two scales, and 1:3.
        pick(activity, image("small", 300, 400, Color.RED), image("large", 900, 1200, Color.GREEN), image("tall", 400, 1200, Color.BLUE))
        // A4 is about 595 by 842 points, so the 3:4 images are bound by the page width and the 1:3
        // one by the page height.
        create(activity, "shapes")
        // A 3:4 image fills A4's width, small or large; a tall narrow one fills its height.
        assertEquals(listOf(595 to 793, 595 to 793, 280 to 841), pages("shapes.pdf").map { it.imageWidth to it.imageHeight })
    }

    @Test
    fun pageSizeAndMarginComeFromTheSettings() {
        // Position 3 is Letter and 2 is the Large margin; commit writes synchronously, so the
        // activity reads both at once.
        app.getSharedPreferences("app_settings", 0).edit().putInt("page_size", 3).putInt("page_margin", 2).commit()
        val activity = openCreateScreen()
        pick(activity, image("red", 1200, 1000, Color.RED))
        create(activity, "letter")
        val page = pages("letter.pdf").single()
        assertEquals(PDRectangle.LETTER.width, page.size.width, 0.01f)
        assertEquals(PDRectangle.LETTER.height, page.size.height, 0.01f)
        // 612x510 on Letter, less the Large margin.
        assertEquals(612 - 80, page.imageWidth)
        // Large takes 80 points off both the width and the height, which gives 532 by 430.
        assertEquals(510 - 80, page.imageHeight)
    }

    @Test
    fun anImageThatCannotBeReadOrDecodedGivesTheErrorDialog() {
        val activity = openCreateScreen()
        // The file exists when picked and is deleted before create, so reading the uri fails only
        // when the PDF is made.
        val gone = image("gone", 100, 100, Color.RED)
        pick(activity, gone)
        File(app.cacheDir, "gone.jpg").delete()
        create(activity, "broken")
        // A failed image writes no PDF at all.
        assertTrue(createdFiles().isEmpty())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id._gotIt).performClick()
        assertTrue(!dialog.isShowing)

        // A picked file that is no image: the decoder gives no bitmap.
        val text = File(app.cacheDir, "notes.txt").apply { writeText("not an image") }
        // A second create screen is given a text file, which can be read but decodes to no bitmap,
        // and it gives the same error dialog.
        val other = openCreateScreen()
        pick(other, FileProvider.getUriForFile(app, authority, text))
        create(other, "text")
        assertTrue(createdFiles().isEmpty())
        assertTrue(ShadowDialog.getLatestDialog().findViewById<Button>(R.id._gotIt) != null)
    }
}
