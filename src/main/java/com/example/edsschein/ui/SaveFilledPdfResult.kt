/*
 * Generates the filled PDF into the cache and copies it to a user-chosen destination URI through
 * the content resolver.
 */
package com.example.edsschein.ui

import android.app.Application
import android.net.Uri

import com.example.edsschein.model.ImportedOrderMetadata

import java.io.File
import java.io.FileInputStream

internal fun EdsViewModel.saveFilledPdfResult(
    sourceFile: File,
    metadata: ImportedOrderMetadata,
    state: EdsUiState,
    application: Application,
    destinationUri: Uri,
): Result<Long> {
    return runCatching {
        val cachedPdf = generatePdfToCache(sourceFile, metadata, state.form)
        val outputStream = application.contentResolver.openOutputStream(destinationUri)
            ?: error("Die Zieldatei konnte nicht geschrieben werden.")
        // The Result value is the byte count from copyTo, because the use blocks return it; both
        // streams are closed even when copying fails.
        outputStream.use { stream ->
            FileInputStream(cachedPdf).use { inputStream -> inputStream.copyTo(stream) }
        }
    }
}
