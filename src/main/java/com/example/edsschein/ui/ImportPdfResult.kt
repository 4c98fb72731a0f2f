package com.example.edsschein.ui

import android.app.Application
import android.net.Uri

import com.example.edsschein.model.ImportedOrderMetadata

import java.io.File
import java.io.FileOutputStream

internal fun EdsViewModel.importPdfResult(
    uri: Uri,
    application: Application,
): Result<Pair<File, ImportedOrderMetadata>> {
    // Every failure, including the error() calls below, becomes a failed Result instead of
    // throwing.
    return runCatching {
        val displayName = resolveDisplayName(uri) ?: "Arbeitsauftrag.pdf"
        val targetDirectory = File(application.cacheDir, "imported").apply { mkdirs() }
        // A fixed name means each import overwrites the previous copy.
        val targetFile = File(targetDirectory, "current_source.pdf")
        val inputStream = application.contentResolver.openInputStream(uri)
            ?: error("Die ausgewählte PDF-Datei konnte nicht gelesen werden.")
        inputStream.use { input ->
            FileOutputStream(targetFile).use { output ->
                input.copyTo(output)
            }
        }
        // The rejected copy is deleted before failing, so no invalid file stays in the cache.
        if (!isPdfFile(targetFile)) {
            targetFile.delete()
            error("Die ausgewählte Datei ist kein gültiges PDF-Dokument.")
        }
        val metadata = processor.inspectPdf(targetFile, displayName).metadata
        if (metadata.pageCount <= 0) {
            targetFile.delete()
            error("Die PDF-Datei enthält keine Seiten.")
        }
        targetFile to metadata
    }
}
