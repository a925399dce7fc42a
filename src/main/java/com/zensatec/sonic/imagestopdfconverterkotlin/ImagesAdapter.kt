/*
 * Binds a list of image uri strings to preview cells in a RecyclerView, with one cell per string,
 * and decodes each image through setImageURI when its cell is bound.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows each picked image, in the order of imagePaths, which is the page order.
 */
class ImagesAdapter(
    private val imagePaths: List<String>
) : RecyclerView.Adapter<ImagesAdapter.ImageViewHolder>() {

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imagePreview: ImageView = view.findViewById(R.id.image_preview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_image_preview, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // The list is read at the given position on every bind, so a cell always shows whatever
        // the list it was given holds at that moment.
        holder.imagePreview.setImageURI(Uri.parse(imagePaths[position]))
    }

    override fun getItemCount(): Int = imagePaths.size
}
