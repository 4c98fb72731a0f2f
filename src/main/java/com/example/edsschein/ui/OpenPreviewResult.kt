/*
 * Generates the filled PDF into the cache from the current form and renders its pages as preview
 * bitmaps; exceptions and an empty page list both become a failed Result.
 */
package com.example.edsschein.ui

import android.graphics.Bitmap

import com.example.edsschein.model.ImportedOrderMetadata
import com.example.edsschein.pdf.PdfPreviewRenderer

import java.io.File

internal suspend fun EdsViewModel.openPreviewResult(
    sourceFile: File,
    metadata: ImportedOrderMetadata,
    state: EdsUiState,
): Result<List<Bitmap>> {
    return runCatching {
        val cachedPdf = generatePdfToCache(sourceFile, metadata, state.form)
        PdfPreviewRenderer.renderAllPages(cachedPdf).ifEmpty {
            error("Die PDF-Vorschau konnte nicht gerendert werden.")
        }
    }
}
