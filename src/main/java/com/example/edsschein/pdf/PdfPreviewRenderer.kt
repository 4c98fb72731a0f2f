package com.example.edsschein.pdf

import android.graphics.Bitmap
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import java.io.File

/**
 * Renders PDF pages with pdfbox-android (needs EdsPdfProcessor.ensureInitialized first).
 */
object PdfPreviewRenderer {
    // 1.5 × 72 dpi: an A4 page becomes about 893 × 1263 pixels.
    private const val SCALE = 1.5f

    /** Every page of [file] in order; an empty list for a PDF without pages. */
    fun renderAllPages(file: File): List<Bitmap> =
        PDDocument.load(file).use { document ->
            val renderer = PDFRenderer(document)
            (0 until document.numberOfPages).map { renderer.renderImage(it, SCALE) }
        }
}
