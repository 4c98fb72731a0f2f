/*
 * Holds a start x and a maximum width for five columns, plus one baseline y per row.
 */
package com.example.edsschein.pdf

data class LaborColumnLayout(
    val employeeX: Float,
    val employeeMaxWidth: Float,
    val dateStartX: Float,
    val dateStartMaxWidth: Float,
    val azX: Float,
    val azMaxWidth: Float,
    val wegX: Float,
    val wegMaxWidth: Float,
    val fpX: Float,
    val fpMaxWidth: Float,
    val rowBaselineYs: List<Float>,
)
