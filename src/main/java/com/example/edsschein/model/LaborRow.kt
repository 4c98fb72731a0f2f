/*
 * Holds one labor entry as raw text fields; isNotBlank is true when any field has non-whitespace
 * content, so an all-blank row counts as empty.
 */
package com.example.edsschein.model

data class LaborRow(
    val employee: String = "",
    val dateStart: String = "",
    val workHours: String = "",
    val travelTime: String = "",
    val flatRate: String = "",
) {
    fun isNotBlank(): Boolean = employee.isNotBlank() ||
        dateStart.isNotBlank() ||
        workHours.isNotBlank() ||
        travelTime.isNotBlank() ||
        flatRate.isNotBlank()
}
