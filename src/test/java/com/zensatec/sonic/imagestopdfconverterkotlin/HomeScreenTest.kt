/*
 * Checks the home screen under Robolectric: the two-page pager and its tab buttons, how each PDF
 * list fills from disk, the open, share, rename and delete actions, and the menu sheet with its
 * about and settings screens. Each test starts a fresh MainActivity. Files are written straight to
 * disk, and comeBack cycles the screen so the lists reload. Helpers act on ShadowDialog's latest
 * dialog, which is whichever dialog the last step opened.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zensatec.sonic.imagestopdfconverterkotlin.activity.SettingActivity
import com.zensatec.sonic.imagestopdfconverterkotlin.utils.BaseObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 1 to 8: the home screen, its two lists, and what its menu sheet opens. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller each time, because a recreated activity replaces the instance it
     * returns.
     */
    private val home get() = controller.get()

    @Before
    fun launch() {
        // Drops the roots cached by an earlier test, whose data folders no longer exist.
        forgetFileProviderRoots()
        // A phone has a primary shared storage, which isExternalStorageManager looks at.
        ShadowEnvironment.addExternalDir("emulated")
        // setup runs create, start and resume, and idle lets the pager create its pages.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The user leaves the home screen and comes back to it. */
    private fun comeBack() {
        // A full pause-to-resume cycle, which makes each list page reload on resume.
        controller.pause().stop().restart().start().resume()
        idle()
    }

    private fun pdf(folder: File, name: String, bytes: Int = 2048, age: Long = 0): File {
        folder.mkdirs()
        val file = File(folder, name)
        // The bytes are all zero, not a real PDF, since the lists only look at the name, size and
        // time.
        file.writeBytes(ByteArray(bytes))
        // age is milliseconds before now, and the lists sort by this time, so a larger age sorts
        // later.
        file.setLastModified(System.currentTimeMillis() - age)
        return file
    }

    private fun rows(recyclerId: Int): List<View> {
        val recycler = home.findViewById<RecyclerView>(recyclerId)
        // Counts only the rows the RecyclerView has laid out, which is every file in these small
        // tests.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun emptyText(page: Int): TextView {
        // Page 1 is the AllPdfsFragment and page 0 the other PdfListFragment; single fails unless
        // exactly one fragment matches.
        val fragment = home.supportFragmentManager.fragments.single { it is PdfListFragment && (it is AllPdfsFragment) == (page == 1) }
        return fragment.requireView().findViewById(R.id.empty_text)
    }

    private fun latestAlertDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun press(button: Int) {
        latestAlertDialog().getButton(button).performClick()
        idle()
    }

    private fun startedChooserTarget(): Intent {
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    private fun showPage(page: Int) {
        home.findViewById<Button>(if (page == 0) R.id.tab_created_pdfs else R.id.tab_all_pdfs).performClick()
        idle()
    }

    @Test
    fun tabButtonsSwitchBetweenTheTwoPages() {
        val pager = home.findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(2, pager.adapter!!.itemCount)
        // Page 1 lists shared storage, and with nothing found its empty text shows.
        showPage(1)
        assertEquals(1, pager.currentItem)
        assertTrue(emptyText(1).isShown)
        showPage(0)
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun createdPdfsAreListedNewestFirstWhenTheScreenComesBack() {
        assertEquals(app.getString(R.string.no_created_pdfs), emptyText(0).text.toString())
        val folder = BaseObject.getFilePath(app)
        // old.pdf is 1,572,864 bytes and an hour old, while new.pdf is 2048 bytes and current.
        pdf(folder, "old.pdf", bytes = 3 * 1024 * 1024 / 2, age = 3_600_000)
        pdf(folder, "new.pdf")
        // Not a PDF, so it must not be listed.
        pdf(folder, "notes.txt")
        comeBack()
        val rows = rows(R.id.recycler_created_pdfs)
        assertEquals(listOf("new.pdf", "old.pdf"), rows.map { text(it, R.id.pdf_name) })
        // 2048 bytes is 2.0 KB, and 1536 KB passes 1024, so old.pdf shows as 1.5 MB.
        assertEquals(listOf("2.0 KB", "1.5 MB"), rows.map { text(it, R.id.pdf_size) })
        assertFalse(emptyText(0).isShown)
    }

    private fun allowAllFilesAccess(mode: Int) {
        // isExternalStorageManager checks this app-op for the app's uid and package, so its mode
        // grants or withholds all-files access.
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, mode)
    }

    @Test
    fun allPdfsNeedAllFilesAccessThenListSharedStorage() {
        val storage = Environment.getExternalStorageDirectory()
        // MODE_IGNORED withholds access, so page 1 shows the access message and the grant button.
        allowAllFilesAccess(AppOpsManager.MODE_IGNORED)
        showPage(1)
        assertEquals(app.getString(R.string.storage_access_required), emptyText(1).text.toString())
        // The grant button is the child at index 1 of the empty text's parent, the index
        // AllPdfsFragment inserts it at.
        val grant = (emptyText(1).parent as ViewGroup).getChildAt(1) as Button
        assertEquals(app.getString(R.string.grant_storage_access), grant.text.toString())
        grant.performClick()
        val settings = shadowOf(home).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)

        allowAllFilesAccess(AppOpsManager.MODE_ALLOWED)
        // With access allowed, coming back hides the button and shows the plain no-PDFs text.
        comeBack()
        assertEquals(app.getString(R.string.no_pdfs_found), emptyText(1).text.toString())
        assertFalse(grant.isShown)

        // PDFs at different depths of shared storage, and a text file that the walk skips.
        pdf(File(storage, "Download"), "a.pdf", age = 1000)
        pdf(File(storage, "Documents/Work"), "b.PDF")
        pdf(File(storage, "Download"), "c.txt")
        comeBack()
        // b.PDF is one second newer than a.pdf, so it comes first.
        assertEquals(listOf("b.PDF", "a.pdf"), rows(R.id.recycler_all_pdfs).map { text(it, R.id.pdf_name) })
    }

    @Test
    fun tapOpensThePdfInAViewerChooser() {
        val file = pdf(BaseObject.getFilePath(app), "report.pdf")
        comeBack()
        rows(R.id.recycler_created_pdfs).single().performClick()
        val view = startedChooserTarget()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // The read grant is what lets a viewer open the content uri.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading back through the content resolver shows the uri resolves to this very file.
        assertTrue(app.contentResolver.openInputStream(view.data!!)!!.readBytes().contentEquals(file.readBytes()))
    }

    /** Long-presses the only row and picks Share (0), Rename (1) or Delete (2). */
    private fun chooseOption(option: Int) {
        rows(R.id.recycler_created_pdfs).single().performLongClick()
        val dialog = latestAlertDialog()
        // performItemClick on the list view calls the setItems listener with which equal to
        // option.
        dialog.listView.performItemClick(null, option, option.toLong())
        idle()
    }

    private fun rename(name: String) {
        chooseOption(1)
        // The dialog opened by option 1 is now the latest, and its EditText is the custom frame's
        // only child.
        val dialog = latestAlertDialog()
        (dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(name)
        press(AlertDialog.BUTTON_POSITIVE)
    }

    @Test
    fun optionsShareAndRename() {
        val folder = BaseObject.getFilePath(app)
        pdf(folder, "draft.pdf")
        comeBack()
        chooseOption(0)
        val send = startedChooserTarget()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(2048, app.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.readBytes().size)

        // Spaces only, so no rename takes place.
        rename("   ")
        assertTrue(File(folder, "draft.pdf").exists())
        rename("final")
        assertEquals(app.getString(R.string.renamed), ShadowToast.getTextOfLatestToast())
        // The folder holds only final.pdf, and the list has reloaded to show it.
        assertEquals(listOf("final.pdf"), folder.list()!!.toList())
        assertEquals("final.pdf", text(rows(R.id.recycler_created_pdfs).single(), R.id.pdf_name))

        // A folder named taken.pdf, made by writing a file inside it, blocks the rename through
        // the exists check.
        pdf(File(folder, "taken.pdf"), "inside.pdf")
        rename("taken")
        assertEquals(app.getString(R.string.rename_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(File(folder, "final.pdf").exists())
    }

    @Test
    fun optionsDeleteAfterConfirmation() {
        val file = pdf(BaseObject.getFilePath(app), "old.pdf")
        comeBack()
        chooseOption(2)
        assertTrue(latestAlertDialog().isShowing)
        press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(file.exists())

        chooseOption(2)
        // The file vanishes while the dialog is open, so delete returns false and the failure
        // toast shows.
        file.delete()
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast())

        // A new old.pdf at the same path, so file points at an existing file again.
        pdf(BaseObject.getFilePath(app), "old.pdf")
        comeBack()
        chooseOption(2)
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast())
        assertFalse(file.exists())
        // Deleting reloads the list, and with nothing left, page 0 shows its empty text again.
        assertTrue(emptyText(0).isShown)
    }

    private fun openMenuSheet(): BottomSheetDialog {
        home.findViewById<Button>(R.id.fab_menu).performClick()
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    @Test
    fun menuSheetIsTitledAfterThePageAndOpensAbout() {
        // The sheet's title names the current page, which is created_pdfs on page 0.
        assertEquals(app.getString(R.string.created_pdfs), text(openMenuSheet().findViewById<View>(R.id.bottom_sheet_title)!!.rootView, R.id.bottom_sheet_title))
        showPage(1)
        val sheet = openMenuSheet()
        assertEquals(app.getString(R.string.all_pdfs), text(sheet.window!!.decorView, R.id.bottom_sheet_title))

        sheet.findViewById<View>(R.id.option_about)!!.performClick()
        assertFalse(sheet.isShowing)
        // The started intent is built into a real AboutActivity to check its texts and back
        // button.
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.about_title), text(about.window.decorView, R.id.about_title))
        assertEquals(app.getString(R.string.about_features_list), text(about.window.decorView, R.id.about_features_list))
        about.findViewById<Button>(R.id.btn_back).performClick()
        assertTrue(about.isFinishing)
    }

    /** From the menu sheet's option_settings to the SettingActivity it starts for result. */
    private fun openSettings(): Pair<Intent, SettingActivity> {
        openMenuSheet().findViewById<View>(R.id.option_settings)!!.performClick()
        // Settings is started for result, so the home screen can act on a language change.
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(SettingActivity::class.java.name, started.intent.component!!.className)
        // The starting intent is returned too, because receiveResult needs it to route the answer
        // back.
        return started.intent to Robolectric.buildActivity(SettingActivity::class.java, started.intent).setup().get()
    }

    private fun choose(settings: SettingActivity, rowId: Int, which: Int) {
        settings.findViewById<View>(rowId).performClick()
        // Clicking an item in the single-choice dialog runs setupRow's handler with that position.
        latestAlertDialog().listView.performItemClick(null, which, which.toLong())
        idle()
    }

    @Test
    fun settingsAreSavedWhereTheirReadersLook() {
        val (_, settings) = openSettings()
        choose(settings, R.id.pageSize, 3)
        assertEquals(3, BaseObject.getPageSizePosition(app))
        assertEquals("Letter", text(settings.window.decorView, R.id.textPageSize))
        choose(settings, R.id.pageMargin, 2)
        assertEquals(2, BaseObject.getMarginPosition(app))
        assertEquals("Large", text(settings.window.decorView, R.id.textMargin))
        choose(settings, R.id.language, 0)
        // Under Robolectric's default English locale, en matches the language in use, so no change
        // is reported.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).resultCode)
        choose(settings, R.id.theme, 1)
        // The theme is stored as the AppCompat mode, not as its position.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, app.getSharedPreferences("app_settings", 0).getInt("theme_mode", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    @Config(qualifiers = "fr")
    fun anotherLanguageRecreatesTheHomeScreenInIt() {
        // On a French device with nothing saved, en differs from the language in use.
        val (intent, settings) = openSettings()
        choose(settings, R.id.language, 0)
        assertEquals("en", app.getSharedPreferences("app_settings", 0).getString("app_language", null))
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        val result = shadowOf(settings).resultIntent
        assertTrue(result.getBooleanExtra("LANGUAGE_CHANGED", false))

        val before = home
        // Hands the result back to the home screen, as the settings screen would when finishing.
        shadowOf(before).receiveResult(intent, Activity.RESULT_OK, result)
        idle()
        // Either the old instance was destroyed or the controller now holds a new one, and both
        // mean the screen was recreated.
        assertTrue(before.isDestroyed || home !== before)
        // The recreated screen runs with the saved en locale rather than fr.
        assertEquals("en", home.resources.configuration.locales[0].language)
    }
}
