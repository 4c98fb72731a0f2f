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
        // A fixed name means each import overwrites the previous copy, but only once the new file
        // passed the checks: it is copied to incomingFile first, so a rejected file leaves the
        // order already loaded (whose copy is targetFile) intact.
        val targetFile = File(targetDirectory, "current_source.pdf")
        val incomingFile = File(targetDirectory, "incoming_source.pdf")
        val inputStream = application.contentResolver.openInputStream(uri)
            ?: error("Die ausgewählte PDF-Datei konnte nicht gelesen werden.")
        inputStream.use { input ->
            FileOutputStream(incomingFile).use { output ->
                input.copyTo(output)
            }
        }
        // The rejected copy is deleted before failing, so no invalid file stays in the cache.
        if (!isPdfFile(incomingFile)) {
            incomingFile.delete()
            error("Die ausgewählte Datei ist kein gültiges PDF-Dokument.")
        }
        val metadata = runCatching { processor.inspectPdf(incomingFile, displayName).metadata }
            .onFailure { incomingFile.delete() }.getOrThrow()
        if (metadata.pageCount <= 0) {
            incomingFile.delete()
            error("Die PDF-Datei enthält keine Seiten.")
        }
        check(incomingFile.renameTo(targetFile)) { "Die PDF-Datei konnte nicht übernommen werden." }
        targetFile to metadata
    }
}
