/*
 * Shows a list of PdfFile entries as item_pdf_file rows in a RecyclerView and passes user actions
 * back to the caller. A tap calls the callback with the item and "open", and a long press calls it
 * with "options". Rows are bound by position from the list given to the constructor.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PdfFilesAdapter(
    private val pdfFiles: List<PdfFile>,
    private val onItemAction: (PdfFile, String) -> Unit
) : RecyclerView.Adapter<PdfFilesAdapter.PdfViewHolder>() {

    /**
     * Finds the row's child views once, when the row is inflated, so binding only needs to set
     * text.
     */
    class PdfViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val pdfIcon: ImageView = view.findViewById(R.id.pdf_icon)
        val pdfName: TextView = view.findViewById(R.id.pdf_name)
        val pdfDate: TextView = view.findViewById(R.id.pdf_date)
        val pdfSize: TextView = view.findViewById(R.id.pdf_size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PdfViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pdf_file, parent, false)
        return PdfViewHolder(view)
    }

    /**
     * Listeners are set again on every bind because rows are recycled. Capturing pdfFile makes the
     * callback report the item the row is showing now.
     */
    override fun onBindViewHolder(holder: PdfViewHolder, position: Int) {
        val pdfFile = pdfFiles[position]
        
        holder.pdfName.text = pdfFile.name
        holder.pdfDate.text = pdfFile.date
        holder.pdfSize.text = pdfFile.size
        
        // Tap opens the file, long press shows options
        holder.itemView.setOnClickListener {
            onItemAction(pdfFile, "open")
        }
        
        holder.itemView.setOnLongClickListener {
            onItemAction(pdfFile, "options")
            // Returning true consumes the long press, so the normal tap does not also fire.
            true
        }
    }

    /**
     * The row count is always the size of the list, so every position passed to onBindViewHolder
     * is a valid index.
     */
    override fun getItemCount(): Int = pdfFiles.size
}
