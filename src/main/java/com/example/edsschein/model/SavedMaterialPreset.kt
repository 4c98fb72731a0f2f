/*
 * Holds one remembered material article with its default quantity and price.
 */
package com.example.edsschein.model

data class SavedMaterialPreset(
    val article: String,
    val defaultPerOrder: String = "1 Stk",
    val defaultPricePerUnit: String = "",
)
