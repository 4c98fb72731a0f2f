/*
 * Describes one text line: its horizontal extent, baseline y and character positions.
 */
package com.example.edsschein.pdf

import com.tom_roush.pdfbox.text.TextPosition

data class PdfLineInfo(
    val text: String,
    val minX: Float,
    val maxX: Float,
    val baselineY: Float,
    val positions: List<TextPosition>,
)
