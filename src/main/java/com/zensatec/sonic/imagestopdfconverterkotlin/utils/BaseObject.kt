/*
 * Maps the page-size and margin positions saved in app_settings to PdfBox rectangles and margins
 * in points, and gives the folder and default names for created PDFs. A reader first gets a
 * position from the preferences, which defaults to 0, and then passes it to getPageSizeList or to
 * the margin getters.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin.utils

import android.content.Context
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The page settings saved by SettingActivity in the "app_settings" preferences, and where the
 * created PDFs go.
 */
object BaseObject {

    // Positions as the settings screen lists them; A4 first, the default.
    private val pageSizes = listOf(
        "A4" to PDRectangle.A4,
        "A3" to PDRectangle.A3,
        "A5" to PDRectangle.A5,
        "Letter" to PDRectangle.LETTER,
        "Legal" to PDRectangle.LEGAL
    )

    // Points taken off the image's width and height for margin positions None, Small and Large.
    private val pageMargins = intArrayOf(0, 40, 80)

    fun getPageSizeNames(): Array<String> = pageSizes.map { it.first }.toTypedArray()

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to 4; for example, position 3
     * gives Letter.
     */
    fun getPageSizeList(position: Int): PDRectangle = pageSizes[position].second

    fun getPageSizePosition(context: Context): Int =
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getInt("page_size", 0)

    fun getMarginPosition(context: Context): Int =
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getInt("page_margin", 0)

    fun getPageMarginWidth(position: Int): Int = pageMargins[position]

    fun getPageMarginHeight(position: Int): Int = pageMargins[position]

    /**
     * Only builds the path and does not create the folder.
     */
    fun getFilePath(context: Context): File = File(context.getExternalFilesDir(null), "PDF")

    /**
     * Locale.US keeps the digits Western on every device, and the milliseconds make two names made
     * within the same second differ.
     */
    fun getDocumentName(): String =
        "PDF_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
}
