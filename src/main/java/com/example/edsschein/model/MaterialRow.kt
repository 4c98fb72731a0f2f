/*
 * Holds one material line as raw text fields, counted as non-blank when any single field contains
 * non-whitespace text.
 */
package com.example.edsschein.model

data class MaterialRow(
    val pos: String = "",
    val article: String = "",
    val perOrder: String = "",
    val pricePerUnit: String = "",
    val additional: String = "",
) {
    fun isNotBlank(): Boolean = pos.isNotBlank() ||
        article.isNotBlank() ||
        perOrder.isNotBlank() ||
        pricePerUnit.isNotBlank() ||
        additional.isNotBlank()
}
