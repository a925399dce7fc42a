/*
 * Collects images from the gallery or the camera into a horizontal strip that can be reordered by
 * dragging, then turns them into a PDF with one page per image. Each picked image's path is
 * appended to both imagePaths, which backs the adapter, and pathList, which createPdfBox reads, so
 * the two lists share order and length. Pressing create asks for a file name, then
 * PdfGenerateAsyncTask runs createPdfBox off the main thread behind a progress dialog.
 * createPdfBox reads each image's EXIF orientation, rotates it, scales it to the page size and
 * margin chosen through BaseObject, draws it centred, saves to the file from getOutputFile and
 * records the outcome in isSuccess. onPostExecute then shows either the error dialog or the
 * success dialog, whose share and open buttons use mDocumentPath.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zensatec.sonic.imagestopdfconverterkotlin.activity.BaseActivity
import com.zensatec.sonic.imagestopdfconverterkotlin.utils.BaseObject
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory

import java.io.File
import java.io.IOException
import java.util.ArrayList

class CreatePdfActivity : BaseActivity() {
    private var myImagePath: String? = ""
    private var imageView: ImageView? = null

    /**
     * Paths that createPdfBox reads in page order; filled and reordered alongside imagePaths.
     */
    private var pathList = ArrayList<String>()
    /**
     * Written by createPdfBox on the background thread, then read and reset to false in
     * onPostExecute, so each run starts out as a failure until its own save completes.
     */
    private var isSuccess = false
    /**
     * Set by getOutputFile when the output folder exists or could be created; sharePDFFile and
     * openPDFFile read it, and a lateinit read before that assignment throws.
     */
    private lateinit var mDocumentPath: File

    /**
     * Backs the adapter and the empty check on the create button.
     */
    private val imagePaths = mutableListOf<String>()
    private lateinit var imagesAdapter: ImagesAdapter
    private lateinit var recyclerImages: RecyclerView
    /**
     * Request code of a settings screen result; onActivityResult recreates the activity when that
     * result reports a language change.
     */
    private val SETTINGS_REQUEST_CODE = 1001
    /**
     * Name from the PDF name dialog; null makes getOutputFile fall back to
     * BaseObject.getDocumentName().
     */
    private var customPdfName: String? = null
    /**
     * URI the camera was told to write its photo to, kept here because the capture result is read
     * from this URI rather than from the returned intent.
     */
    private var cameraImageUri: Uri? = null
    companion object {
        /**
         * Serves both as the camera permission request code and as the capture activity request
         * code.
         */
        private const val PICK_IMAGE_CAMERA = 1002
    }



    // Fallback method to get an image path
    private fun getImagePath(uri: Uri): String {
        // Content URIs, such as gallery picks and the FileProvider URI of a camera photo, are kept
        // whole as strings so createPdfBox can parse them back with toUri; other schemes give the
        // bare path, or an empty string when the URI has none.
        return try {
            // Try to get the path from the URI
            if (uri.scheme == "content") {
                uri.toString() // Keep content URIs as-is
            } else {
                uri.path ?: ""
            }
        } catch (e: Exception) {
            Log.e("CreatePdfActivity", "Error getting image path: ${e.message}")
            uri.toString() // Return the string representation of the URI
        }
    }

    @SuppressLint("WrongViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_pdf)

        findViewById<Button>(R.id.btn_back).setOnClickListener {
            finish()
        }

        recyclerImages = findViewById(R.id.recycler_images)
        imagesAdapter = ImagesAdapter(imagePaths)
        // Horizontal list whose left-to-right order is the page order of the PDF.
        recyclerImages.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerImages.adapter = imagesAdapter

        // Dragging works in all four directions; the swipe flags are 0, so swiping is off and
        // onSwiped is not triggered.
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            0
        ) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // onMove is called at each step as a held item passes another, so each call moves
                // a single item from its old position to its new one.
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition

                if (fromPosition != toPosition) {
                    // Move in imagePaths
                    val image = imagePaths.removeAt(fromPosition)
                    // Removing first shifts the later items left, so inserting at toPosition lands
                    // the item exactly there: [A, B, C] moving 0 to 2 becomes [B, C], then [B, C,
                    // A].
                    imagePaths.add(toPosition, image)

                    // Move in pathList (optional, but good for consistency)
                    if (pathList.size == imagePaths.size + 1 || pathList.size == imagePaths.size) {
                        // pathList is reordered the same way only when its size is imagePaths'
                        // size or one more, so the shared indexes stay in range for it.
                        val path = pathList.removeAt(fromPosition)
                        pathList.add(toPosition, path)
                    }
                    // Reports just this move to the adapter instead of rebinding the whole list,
                    // which keeps the drag animation running.
                    imagesAdapter.notifyItemMoved(fromPosition, toPosition)
                }
                // Returning true accepts the move so the drag can continue.
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Swiping is not handled
            }
        })
        itemTouchHelper.attachToRecyclerView(recyclerImages)

        val addImageManuallyBtn = findViewById<Button>(R.id.btn_add_image)
        addImageManuallyBtn.setOnClickListener {
            if (checkRequestStorage()) {
                photoIntentMethod()
            } else {
                requestStoragePermission()
            }
        }

        val createPdfBtn = findViewById<Button>(R.id.btn_create_pdf)
        createPdfBtn.setOnClickListener {
            // Checks imagePaths, the list the user sees, before asking for a name.
            if(imagePaths.isEmpty()) {
                showMessage("First select images")
            } else {
                showPdfNameDialog()
            }
        }

        val cameraBtn = findViewById<Button>(R.id.btn_camera)
        cameraBtn.setOnClickListener {
            // Without camera permission, the request is made with PICK_IMAGE_CAMERA, and
            // onRequestPermissionsResult opens the camera once the permission is granted.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PICK_IMAGE_CAMERA)
            } else {
                openCamera()
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handle language change result
        if (requestCode == SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
            // Any other result under this code, or a missing extra, leaves the activity as it is.
            if (data?.getBooleanExtra("LANGUAGE_CHANGED", false) == true) {
                // Recreate the activity to apply the new language
                recreate()
            }
        }

        // Handle image selection results
        if (resultCode == RESULT_OK) {
            // Reached only with RESULT_OK, so a cancelled picker or capture adds nothing; each
            // accepted image is appended to both lists after any images already chosen.
            when (requestCode) {
                2 -> { // Gallery
                    // A multi-select pick returns its images in clipData, while a single pick may
                    // arrive only as data, so both are checked, clipData first.
                    if (data?.clipData != null) {
                        val mClipData = data.clipData
                        for (i in 0 until mClipData!!.itemCount) {
                            val item = mClipData.getItemAt(i)
                            val imageUri: Uri = item.uri
                            val path = getImagePath(imageUri)
                            imagePaths.add(path)
                            pathList.add(path)
                        }
                    } else if (data?.data != null) {
                        val imageUri: Uri = data.data!!
                        val path = getImagePath(imageUri)
                        imagePaths.add(path)
                        pathList.add(path)
                    }
                    // Also runs when neither field held an image, which just rebinds the unchanged
                    // list.
                    imagesAdapter.notifyDataSetChanged()
                }
                PICK_IMAGE_CAMERA -> { // Camera
                    // Copying the field to a local lets the null check smart-cast it.
                    val uri = cameraImageUri
                    if (uri != null) {
                        val path = getImagePath(uri)
                        imagePaths.add(path)
                        pathList.add(path)
                        imagesAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun photoIntentMethod() {
        // ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE lets pickers that support it return several
        // images in clipData.
        val intentGallery = Intent()
        intentGallery.type = "image/*"
        intentGallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intentGallery.action = Intent.ACTION_GET_CONTENT
        val intent = Intent.createChooser(intentGallery, "Select Picture")
        startActivityForResult(intent, 2) // 2 is the request code for gallery
    }

    override fun storageRequestAccepted() {
        photoIntentMethod()
    }

    override fun storageRequestDenied() {
        showMessage("Permission Denied")
    }

    fun createPdfBox() {
        // One document serves the whole run; it is closed both after saving and on the IOException
        // path.
        val document = PDDocument()

        try {
            for (index in 0 until pathList.size) {
                // The page size is looked up again for every image, from the position stored
                // through BaseObject.
                val page = PDPage(BaseObject.getPageSizeList(BaseObject.getPageSizePosition(this)))
                document.addPage(page)
                // Append and compress are both true; a fresh page has no content, so appending
                // just starts its first stream.
                val contentStream = PDPageContentStream(document, page, true, true)
                val imageUri = pathList[index].toUri()

                // Extract Exif orientation data using ExifInterface
                val inputStream = contentResolver.openInputStream(imageUri)!!
                // ExifInterface consumes the stream and use closes it, so the bitmap has to be
                // decoded from a second stream opened on the same URI.
                val exifInterface = inputStream.use { ExifInterface(it) }
                val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

                // Load the Bitmap from the image Uri; a file the decoder cannot read gives none
                val bitmapInputStream = contentResolver.openInputStream(imageUri)!!
                // decodeStream returns null for data it cannot decode; turning that into an
                // IOException routes it to the catch, which marks the run as failed.
                val bitmap = bitmapInputStream.use { BitmapFactory.decodeStream(it) } ?: throw IOException("Cannot decode $imageUri")

                // Rotate the Bitmap based on the Exif orientation data
                val rBitmap = when (orientation) {
                    // The EXIF rotation tags map to the matching clockwise angle; every other
                    // value, including the mirrored ones, gets 0.
                    ExifInterface.ORIENTATION_ROTATE_90 -> bitmapRotation(bitmap, 90f)
                    ExifInterface.ORIENTATION_ROTATE_180 -> bitmapRotation(bitmap, 180f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> bitmapRotation(bitmap, 270f)
                    else -> bitmapRotation(bitmap, 0f)
                }

                // Scales to the page first, then bitmapMargin shrinks by the margin amount.
                // Example: a 1200x1000 photo on a 600x800 page becomes 600x500 before the margin
                // is taken off.
                val mBitmap = Bitmap.createScaledBitmap(rBitmap, getImageWidth(rBitmap), getImageHeight(rBitmap), true)
                val resizedBitmap = mBitmap.bitmapMargin()
                // Encodes the page image as JPEG at quality 0.75 and 72 dpi.
                val xImage = JPEGFactory.createFromImage(document, resizedBitmap, 0.75f, 72)
                // drawImage without a size draws the image at its pixel width and height in
                // points, so subtracting half the bitmap from half the page centres it: a 500-wide
                // image on a 600-wide page starts at x = 50.
                contentStream.drawImage(xImage, BaseObject.getPageSizeList(BaseObject.getPageSizePosition(this)).width/ 2 - resizedBitmap.width / 2, BaseObject.getPageSizeList(BaseObject.getPageSizePosition(this)).height / 2 - resizedBitmap.height / 2)
                // Each page's content stream is closed before the next page starts, so its drawing
                // is finished before the document is saved.
                contentStream.close()
            }

            Log.i("Information", "Pages: " + document.numberOfPages)
            // getOutputFile also sets mDocumentPath, which the success dialog's buttons use
            // afterwards.
            document.save(getOutputFile())
            document.close()
            // Set only after save and close have both returned.
            isSuccess = true
        } catch (e: IOException) {
            Log.e("CreatePdfActivity", "Error creating PDF: ${e.message}")
            document.close()
            isSuccess = false
        }

    }

    /**
     * Height to scale a bitmap to on the current page size, keeping its shape. Whether the bitmap
     * is larger or smaller than the page, the side with the larger bitmap-to-page ratio fits the
     * page and the other is scaled by the same ratio. Example: 1200x1000 on 600x800 gives
     * 1000 / (1200 / 600) = 500, and 300x400 on 600x800 gives 800. When only one side is larger
     * than the page, that side fits it.
     */
    private fun getImageHeight(mBitmap : Bitmap) : Int {
        //Verify Image Height
        val pageHeight = BaseObject.getPageSizeList(BaseObject.getPageSizePosition(this)).height
        val pageWidth = BaseObject.getPageSizeList(BaseObject.getPageSizePosition(this)).width
        val bitmapHeight = mBitmap.height
        val bitmapWidth = mBitmap.width

        // Mixed-case example: a 1000x500 bitmap on a 600x800 page has only its width over the
        // page, so the last branch gives a height of 500 / (1000 / 600) = 300.
        return if(bitmapHeight >= pageHeight && bitmapWidth >= pageWidth) {
                if ((bitmapHeight / pageHeight) > (bitmapWidth / pageWidth)) pageHeight.toInt() else {(bitmapHeight/(bitmapWidth/pageWidth)).toInt()}
            }
            else if (bitmapHeight <= pageHeight && bitmapWidth <= pageWidth) {
                if ((pageHeight / bitmapHeight) > (pageWidth / bitmapWidth)) (bitmapHeight / (bitmapWidth / pageWidth)).toInt() else pageHeight.toInt()
            }
            else { if (bitmapHeight > pageHeight) pageHeight.toInt() else (bitmapHeight / (bitmapWidth / pageWidth)).toInt() }
    }

    /**
     * Same rules as getImageHeight with width and height swapped. Example: 1200x1000 on 600x800
     * keeps the page width of 600, and 300x400 on 600x800 also gives 600.
     */
    private fun getImageWidth(mBitmap: Bitmap) : Int {
        val pageHeight = BaseObject.getPageSizeList(BaseObject.getPageSizePosition(this)).height
        val pageWidth = BaseObject.getPageSizeList(BaseObject.getPageSizePosition(this)).width
        val bitmapHeight = mBitmap.height
        val bitmapWidth = mBitmap.width

        // For the same 1000x500 bitmap, the width is over the page, so the last branch returns
        // 600, which pairs with the height of 300 from getImageHeight.
        return if(bitmapHeight >= pageHeight && bitmapWidth >= pageWidth) {
                if ((bitmapWidth / pageWidth) > (bitmapHeight / pageHeight)) pageWidth.toInt() else {(bitmapWidth/(bitmapHeight/pageHeight)).toInt()}
            }
            else if (bitmapHeight <= pageHeight && bitmapWidth <= pageWidth) {
                if ((pageWidth / bitmapWidth) > (pageHeight / bitmapHeight)) (bitmapWidth / (bitmapHeight / pageHeight)).toInt() else pageWidth.toInt()
            }
            else { if (bitmapWidth > pageWidth) pageWidth.toInt() else (bitmapWidth / (bitmapHeight / pageHeight)).toInt() }
    }


    private fun sharePDFFile() {
        // The authority has to match the app's FileProvider declaration, and mDocumentPath must
        // already have been set by getOutputFile.
        val pdfUri = FileProvider.getUriForFile(applicationContext, "com.zensatec.sonic.imagestopdfconverterkotlin.provider", mDocumentPath)

        if (mDocumentPath.exists()) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // Lets the chosen app read the file through the content URI without needing storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The MIME type is whatever the provider reports for the file.
            intent.setDataAndType(pdfUri, contentResolver.getType(pdfUri))
            intent.putExtra(Intent.EXTRA_STREAM, pdfUri)
            startActivity(Intent.createChooser(intent, "Choose an app"))
        }
    }

    private fun openPDFFile() {
        val pdfUri = FileProvider.getUriForFile(applicationContext, "com.zensatec.sonic.imagestopdfconverterkotlin.provider", mDocumentPath)

        if (mDocumentPath.exists()) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The type is fixed to application/pdf, so apps that open PDFs are offered.
            intent.setDataAndType(pdfUri, "application/pdf")
            intent.putExtra(Intent.EXTRA_STREAM, pdfUri)
            startActivity(Intent.createChooser(intent, "Choose an app"))
        }
    }

    private fun getOutputFile(): File? {
        val root = BaseObject.getFilePath(this)
        // Stays true when the folder already exists; otherwise it takes the result of mkdir, which
        // creates only the last folder level and returns false when that fails.
        var isFolderCreated = true

        if (!root.exists()) {
            isFolderCreated = root.mkdir()
        }

        var file: File?

        if (isFolderCreated) {
            var documentName = customPdfName
            if (documentName == null) {
                documentName = BaseObject.getDocumentName()
            }
            // The name plus .pdf; saving to a name that already exists writes over that file.
            mDocumentPath = File(root, documentName + ".pdf")
            file = mDocumentPath
        } else {
            file = null
            Log.i("information", "error: $root")
        }
        return file
    }

    private fun showErrorDialog() {
        val mDialog = Dialog(this)
        // The no-title feature has to be requested before setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.setContentView(R.layout.error_dialogs)

        val okBtn = mDialog.findViewById<Button>(R.id._gotIt)
        okBtn.setOnClickListener {
            mDialog.dismiss()
        }
        mDialog.show()
    }

    private fun showSuccessDialog() {
        val mDialog = Dialog(this)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.setContentView(R.layout.sucsess_dialogs)

        val shareBtn = mDialog.findViewById<Button>(R.id._sharePdf)
        shareBtn.setOnClickListener {
            mDialog.dismiss()
            sharePDFFile()
        }

        val openBtn = mDialog.findViewById<Button>(R.id._openPdf)
        openBtn.setOnClickListener {
            mDialog.dismiss()
            openPDFFile()
        }

        val returnHomeBtn = mDialog.findViewById<Button>(R.id._returnHome)
        returnHomeBtn.setOnClickListener {
            mDialog.dismiss()
            finish()
        }
        mDialog.show()
    }

    /**
     * Shrinks a bitmap by the margin amounts from BaseObject for margin positions 1 and 2, while
     * any other position keeps its size. Width and height lose separate amounts, so the image's
     * proportions can shift slightly.
     */
    private fun Bitmap.bitmapMargin() : Bitmap {
        Log.i("Information", "RefineBitmapHeight: " + this.height)
        Log.i("Information", "RefineBitmapWidth: " + this.width)
        val mWidth : Int
        val mHeight : Int

        when(BaseObject.getMarginPosition(this@CreatePdfActivity)) {
            1, 2 ->  {
                mWidth = this.width - BaseObject.getPageMarginWidth(BaseObject.getMarginPosition(this@CreatePdfActivity))
                mHeight = this.height - BaseObject.getPageMarginHeight(BaseObject.getMarginPosition(this@CreatePdfActivity))
            }
            else ->  {
                mWidth = this.width
                mHeight = this.height
            }
        }
        Log.i("Information", "MarginBitmapHeight: " + mHeight)
        Log.i("Information", "MarginBitmapWidth: " + mWidth)
        return Bitmap.createScaledBitmap(this, mWidth, mHeight, true)
    }

    /**
     * createBitmap sizes the result to the rotated bounds, so 90 and 270 swap width and height
     * before getImageWidth and getImageHeight scale the bitmap to the page.
     */
    private fun bitmapRotation(inputBitmap : Bitmap, mAngle : Float) : Bitmap {
        Log.i("Information", "Rotation: " + mAngle)
        // Create a Matrix for rotation transformation
        val matrix = Matrix()
        matrix.postRotate(mAngle)
        // Create a new Bitmap with the rotated dimensions
        val bitmap = Bitmap.createBitmap(
            inputBitmap, 0, 0,
            inputBitmap.width, inputBitmap.height,
            matrix, true
        )
        return bitmap
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning false keeps the options menu from being shown.
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The photo goes to a temp file in cacheDir, which is shared with the camera app through
        // FileProvider and EXTRA_OUTPUT.
        val photoFile = createImageFile()
        cameraImageUri = FileProvider.getUriForFile(
            this,
            "com.zensatec.sonic.imagestopdfconverterkotlin.provider",
            photoFile
        )
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        startActivityForResult(intent, PICK_IMAGE_CAMERA)
    }

    private fun createImageFile(): File {
        val storageDir = cacheDir
        // createTempFile inserts generated characters between the prefix and the suffix, so the
        // names differ even within the same millisecond.
        return File.createTempFile(
            "IMG_${System.currentTimeMillis()}",
            ".jpg",
            storageDir
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera request is handled here.
        if (requestCode == PICK_IMAGE_CAMERA) {
            // An empty result array, as when the request is interrupted, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                showMessage("Camera permission denied")
            }
        }
    }

    private fun showPdfNameDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Enter PDF file name")
        val input = android.widget.EditText(this)
        input.inputType = android.text.InputType.TYPE_CLASS_TEXT
        builder.setView(input)
        // Blank or whitespace-only input becomes null, so getOutputFile picks the default name.
        builder.setPositiveButton("OK") { dialog, _ ->
            val name = input.text.toString().trim()
            customPdfName = if (name.isNotEmpty()) name else null
            PdfGenerateAsyncTask(this).execute()
            dialog.dismiss()
        }
        // Cancel still builds the PDF, always under the default name.
        builder.setNegativeButton("Cancel") { dialog, _ ->
            customPdfName = null
            PdfGenerateAsyncTask(this).execute()
            dialog.cancel()
        }
        builder.show()
    }

    /**
     * Declared inner so it can call createPdfBox and the dialogs and read isSuccess on the
     * activity. The two init blocks run in order, first creating the progress dialog and then
     * setting it up so a touch outside cannot close it. onPreExecute and onPostExecute run on the
     * main thread around doInBackground, which builds the PDF away from it.
     */
    inner class PdfGenerateAsyncTask(var context: Context) : AsyncTask<Void, Void, Void>() {
        var mDialog: Dialog? = null
        init {
            mDialog = Dialog(context)
        }

        init {
            mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mDialog?.setCanceledOnTouchOutside(false)
            mDialog?.setContentView(R.layout.progress_bar)
        }

        override fun onPreExecute() {
            mDialog?.show()
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            createPdfBox()
            return null
        }


        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: Void?) {
            mDialog?.dismiss()
            // isSuccess was written by createPdfBox in doInBackground, which finishes before this
            // runs.
            if(isSuccess) {
                showSuccessDialog()
            } else {
                showErrorDialog()
            }
            // Resetting it means the next run reports failure unless its own save succeeds.
            isSuccess = false
            super.onPostExecute(result)
        }
    }
}
