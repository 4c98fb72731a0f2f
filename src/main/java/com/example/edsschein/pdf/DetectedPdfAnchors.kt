/*
 * Holds optional horizontal X and vertical Y positions for header fields, the performed-work
 * header, material and labor columns and the signature label.
 */
package com.example.edsschein.pdf

/**
 * Every field defaults to null, so an instance can be built with only the positions at hand, and
 * data-class copy fills in more later.
 */
data class DetectedPdfAnchors(
    val mitarbeiterBaselineY: Float? = null,
    val terminAbBaselineY: Float? = null,
    val bestellerBaselineY: Float? = null,
    val headerRightEdgeX: Float? = null,
    val bestellerValueX: Float? = null,
    val performedWorkHeaderY: Float? = null,
    val materialsHeaderY: Float? = null,
    val materialsPosX: Float? = null,
    val materialsArticleX: Float? = null,
    val materialsPerOrderX: Float? = null,
    val materialsPriceRightX: Float? = null,
    val materialsAdditionalX: Float? = null,
    val laborHeaderY: Float? = null,
    val laborEmployeeX: Float? = null,
    val laborDateStartX: Float? = null,
    val laborAzX: Float? = null,
    val laborWegX: Float? = null,
    val laborFpX: Float? = null,
    val signatureLabelY: Float? = null,
    val signatureLabelMinX: Float? = null,
    val signatureLabelMaxX: Float? = null
)
