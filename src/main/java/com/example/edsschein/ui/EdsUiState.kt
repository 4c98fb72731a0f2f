package com.example.edsschein.ui

import android.graphics.Bitmap
import com.example.edsschein.model.ImportedOrderMetadata
import com.example.edsschein.model.UserPresets
import com.example.edsschein.model.WorkOrderFormState
import java.io.File

/**
 * The whole screen state; EdsUiState() is the start without an imported PDF.
 */
data class EdsUiState(
    val importedPdfFile: File? = null,
    val metadata: ImportedOrderMetadata? = null,
    val form: WorkOrderFormState = WorkOrderFormState(),
    val presets: UserPresets = UserPresets(),
    val isImporting: Boolean = false,
    val isSaving: Boolean = false,
    val isPreviewVisible: Boolean = false,
    val isPreviewLoading: Boolean = false,
    val previewPages: List<Bitmap> = emptyList(),
    val statusMessage: String? = null,
    val errorMessage: String? = null,
) {
    // Preview, save and share need both the copied PDF and its metadata.
    val hasImportedPdf: Boolean
        get() = importedPdfFile != null && metadata != null
}
