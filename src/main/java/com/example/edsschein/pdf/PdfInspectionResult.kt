/*
 * Bundles imported order metadata with the PDF anchors detected alongside it.
 */
package com.example.edsschein.pdf

import com.example.edsschein.model.ImportedOrderMetadata

data class PdfInspectionResult(
    val metadata: ImportedOrderMetadata,
    val anchors: DetectedPdfAnchors,
)
