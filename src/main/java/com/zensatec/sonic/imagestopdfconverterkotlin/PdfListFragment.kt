/*
 * Lists PDF files on the home screen's two pages and acts on them. The base class asks its
 * subclass for files through findPdfFiles, sorts them newest first and maps each to a PdfFile row
 * with a formatted date and size. It then puts a fresh PdfFilesAdapter on the page's RecyclerView,
 * whose row callbacks come back to onItemAction. Rename and delete call loadFiles again so the
 * list matches the disk. The created page reads the app's own PDF folder. The all-files page walks
 * shared storage only with all-files access, and otherwise shows a button that opens the system
 * settings page for that access.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zensatec.sonic.imagestopdfconverterkotlin.utils.BaseObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * True only for regular files whose extension is pdf in any letter case: a.pdf and b.PDF count,
 * but a folder named x.pdf does not.
 */
private fun File.isPdf() = isFile && extension.equals("pdf", ignoreCase = true)

/**
 * A home page listing PDF files, newest first, loaded again each time the page resumes. A tap
 * opens a file; a long press offers share, rename and delete.
 */
abstract class PdfListFragment(
    layoutId: Int,
    private val recyclerId: Int,
    private val emptyTextId: Int
) : Fragment(layoutId) {

    // May return files in any order, because loadFiles sorts them; it is called on the main thread
    // at every load.
    protected abstract fun findPdfFiles(): List<File>

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up files that were created, renamed or deleted while
        // another screen was in front.
        loadFiles()
    }

    open fun loadFiles() {
        // With no view, before it is made or after it is destroyed, there is nothing to fill, so
        // the call does nothing.
        val view = view ?: return
        // A file changed just now sorts ahead of one changed an hour ago.
        val files = findPdfFiles().sortedByDescending { it.lastModified() }
        // Null hides the empty text, and an empty list shows this page's own message instead.
        showEmptyText(if (files.isEmpty()) emptyTextId else null)
        // A new adapter is made on each load rather than updating the old one, so the rows always
        // match the files just found.
        view.findViewById<RecyclerView>(recyclerId).adapter =
            PdfFilesAdapter(files.map { toPdfFile(it) }) { pdfFile, action -> onItemAction(pdfFile, action) }
    }

    protected fun showEmptyText(textId: Int?) {
        // Needs the view: loadFiles returns before reaching here when there is none.
        val emptyText = requireView().findViewById<TextView>(R.id.empty_text)
        emptyText.visibility = if (textId == null) View.GONE else View.VISIBLE
        // The text is set only when it is shown, so a hidden text keeps its last message.
        if (textId != null) emptyText.setText(textId)
    }

    private fun toPdfFile(file: File): PdfFile {
        // The formatter is built per file with the default locale, giving day, short month name,
        // year and 24-hour time, with month names in the device language.
        val date = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(Date(file.lastModified()))
        // Below 1024 KB the size shows in KB, and above that in MB, both with one decimal. For
        // example, 2048 bytes shows as 2.0 KB, while 1,572,864 bytes is 1536 KB and shows as 1.5
        // MB.
        val kiloBytes = file.length() / 1024.0
        val size = if (kiloBytes < 1024) String.format(Locale.getDefault(), "%.1f KB", kiloBytes)
        else String.format(Locale.getDefault(), "%.1f MB", kiloBytes / 1024)
        return PdfFile(file.name, file.path, date, size)
    }

    private fun onItemAction(pdfFile: PdfFile, action: String) {
        // The row carries only the path, so the File is rebuilt from it.
        val file = File(pdfFile.path)
        // getUriForFile accepts only files under a root configured for this authority, and throws
        // IllegalArgumentException for any other file.
        val uri = FileProvider.getUriForFile(requireContext(), "com.zensatec.sonic.imagestopdfconverterkotlin.provider", file)
        // Any action string other than open brings up the share, rename and delete menu.
        if (action == "open") {
            val intent = Intent(Intent.ACTION_VIEW)
            // The read grant lets the chosen viewer open the content uri without any storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/pdf")
            startActivity(Intent.createChooser(intent, getString(R.string.open)))
        } else {
            val options = arrayOf(getString(R.string.share), getString(R.string.rename), getString(R.string.delete))
            AlertDialog.Builder(requireContext())
                .setTitle(pdfFile.name)
                .setItems(options) { _, which ->
                    when (which) {
                        0 -> sharePdf(uri)
                        1 -> showRenameDialog(file)
                        else -> showDeleteDialog(file)
                    }
                }
                .show()
        }
    }

    private fun sharePdf(uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/pdf")
        // The uri goes both as data and as EXTRA_STREAM, which is where ACTION_SEND receivers look
        // for the file.
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(intent, getString(R.string.share)))
    }

    /** A blank name changes nothing; a name that another file in the folder has fails. */
    private fun showRenameDialog(file: File) {
        // The field is prefilled without .pdf, because the extension is added back when saving.
        val input = EditText(requireContext())
        input.setText(file.nameWithoutExtension)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.rename)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                val name = input.text.toString().trim()
                // The name is trimmed first, so input of only spaces counts as blank too, and then
                // the list is not reloaded.
                if (name.isNotEmpty()) {
                    // The file always stays in the same folder with a lower-case .pdf, so typing
                    // report gives report.pdf.
                    val target = File(file.parentFile, "$name.pdf")
                    // exists() is checked first, so a file or folder that already has the target
                    // name is never replaced; a false from renameTo gives the same failure
                    // message.
                    showToast(if (!target.exists() && file.renameTo(target)) R.string.renamed else R.string.rename_failed)
                    // The list is reloaded whether or not the rename worked.
                    loadFiles()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    // The file is deleted only after the yes button, and no leaves it untouched.
    private fun showDeleteDialog(file: File) {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.delete_confirmation)
            .setPositiveButton(R.string.yes) { _, _ ->
                showToast(if (file.delete()) R.string.deleted else R.string.delete_failed)
                // The list is reloaded after success or failure, so a file that vanished in the
                // meantime drops out of it.
                loadFiles()
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    private fun showToast(textId: Int) {
        Toast.makeText(requireContext(), textId, Toast.LENGTH_SHORT).show()
    }
}

/** Page 0: the PDFs this app made. */
class CreatedPdfsFragment : PdfListFragment(
    R.layout.fragment_created_pdfs, R.id.recycler_created_pdfs, R.string.no_created_pdfs
) {
    /**
     * Only files directly inside the app's PDF folder count. listFiles gives null when that folder
     * does not exist yet, and the list is then empty.
     */
    override fun findPdfFiles(): List<File> =
        BaseObject.getFilePath(requireContext()).listFiles { file -> file.isPdf() }?.toList() ?: emptyList()
}

/** Page 1: every PDF in shared storage, which needs all-files access. */
class AllPdfsFragment : PdfListFragment(
    R.layout.fragment_all_pdfs, R.id.recycler_all_pdfs, R.string.no_pdfs_found
) {
    /**
     * Made in onViewCreated and lateinit, so loadFiles must not touch it before the view exists.
     */
    private lateinit var grantButton: Button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button is built in code and inserted at index 1 of the page's root; the root must be
        // a ViewGroup, or the cast below throws.
        grantButton = Button(requireContext())
        grantButton.setText(R.string.grant_storage_access)
        grantButton.setOnClickListener {
            // The package: uri opens the all-files access page for this app alone.
            val uri = Uri.parse("package:" + requireContext().packageName)
            startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri))
        }
        (view as ViewGroup).addView(grantButton, 1)
    }

    override fun findPdfFiles(): List<File> =
        if (Environment.isExternalStorageManager()) {
            // Walks every folder below the shared storage root at any depth, so PDFs in nested
            // folders such as Documents/Work are found too.
            Environment.getExternalStorageDirectory().walk().filter { it.isPdf() }.toList()
        } else {
            emptyList()
        }

    override fun loadFiles() {
        // The base fills the list first, and the lines below then adjust the empty text to the
        // access state.
        super.loadFiles()
        // Same guard as the base, because grantButton only exists once the view does.
        if (view == null) return
        val hasAccess = Environment.isExternalStorageManager()
        grantButton.visibility = if (hasAccess) View.GONE else View.VISIBLE
        // Without access the list is empty, so the base showed no_pdfs_found; this replaces it
        // with the access message.
        if (!hasAccess) showEmptyText(R.string.storage_access_required)
    }
}
