package com.example.edsschein.pdf

/**
 * Layout / baseline coordinates for the EDS PDF template, expressed in PDF point space
 * (origin bottom-left, y increases upward). All values are pre-scaled to the actual page size in
 * [EdsPdfTemplateLayout.resolve].
 *
 * Vertical positions are stored as text baselines and right-anchored positions are stored as the
 * right edge.
 */
data class EdsLayoutCoordinates(
    val mitarbeiterRightX: Float,
    val mitarbeiterBaselineY: Float,
    val mitarbeiterMaxWidth: Float,
    val terminAbRightX: Float,
    val terminAbBaselineY: Float,
    val terminAbMaxWidth: Float,
    val bestellerLeftX: Float,
    val bestellerBaselineY: Float,
    val bestellerMaxWidth: Float,
    val performedWorkArea: RectPoints,
    val materials: MaterialColumnLayout,
    val labor: LaborColumnLayout,
    val signatureDateLeftX: Float,
    val signatureDateBaselineY: Float,
    val signatureBox: RectPoints,
)
