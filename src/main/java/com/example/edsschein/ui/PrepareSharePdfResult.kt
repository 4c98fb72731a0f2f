/*
 * Generates the filled PDF into the cache and returns a FileProvider content URI for it plus its
 * file name, for sharing.
 */
package com.example.edsschein.ui

import android.app.Application
import android.net.Uri

import androidx.core.content.FileProvider

import com.example.edsschein.model.ImportedOrderMetadata

import java.io.File

internal fun EdsViewModel.prepareSharePdfResult(
    sourceFile: File,
    metadata: ImportedOrderMetadata,
    state: EdsUiState,
    application: Application,
): Result<Pair<Uri, String>> {
    return runCatching {
        val cachedPdf = generatePdfToCache(sourceFile, metadata, state.form)
        // getUriForFile throws, which becomes a failed Result, if the cached file lies outside the
        // provider's configured paths.
        val authority = "${application.packageName}.fileprovider"
        val uri = FileProvider.getUriForFile(application, authority, cachedPdf)
        uri to cachedPdf.name
    }
}
