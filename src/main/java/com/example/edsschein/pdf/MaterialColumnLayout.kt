/*
 * Pairs an x coordinate with a maximum width for five columns, the price one right-aligned, plus
 * row baseline y values.
 */
package com.example.edsschein.pdf

data class MaterialColumnLayout(
    val posX: Float,
    val posMaxWidth: Float,
    val articleX: Float,
    val articleMaxWidth: Float,
    val perOrderX: Float,
    val perOrderMaxWidth: Float,
    val priceRightX: Float,
    val priceMaxWidth: Float,
    val additionalX: Float,
    val additionalMaxWidth: Float,
    val rowBaselineYs: List<Float>,
)
