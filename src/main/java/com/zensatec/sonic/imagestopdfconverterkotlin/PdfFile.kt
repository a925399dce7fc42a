/*
 * Holds one listed PDF's name and path, with its date and size as ready-to-show text.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin

data class PdfFile(
    val name: String,
    val path: String,
    val date: String,
    val size: String
)
