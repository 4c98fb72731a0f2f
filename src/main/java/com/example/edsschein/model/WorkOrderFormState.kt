/*
 * Holds the editable state of one work order form and estimates whether its content exceeds page
 * 1. Rows past the page-1 limits or long performed-work text set willGenerateContinuationPage. The
 * forNewOrder function starts an order dated today as dd.MM.yyyy.
 */
package com.example.edsschein.model

import java.time.LocalDate
import java.time.format.DateTimeFormatter

data class WorkOrderFormState(
    val headerMitarbeiter: String = "",
    val headerTerminAb: String = "",
    val headerBesteller: String = "",
    val performedWork: String = "",
    val materialRows: List<MaterialRow> = listOf(MaterialRow("1")),
    val laborRows: List<LaborRow> = listOf(LaborRow()),
    val signatureDate: String = defaultGermanDate(),
    val signatureStrokes: List<SignatureStroke> = emptyList(),
) {
    /**
     * Only the rows after the first five are checked.
     */
    val hasMaterialOverflow: Boolean
        get() = materialRows.drop(PAGE_1_MATERIAL_ROWS).any { it.isNotBlank() }

    val hasLaborOverflow: Boolean
        get() = laborRows.drop(PAGE_1_LABOR_ROWS).any { it.isNotBlank() }

    // Rough estimate: about 82 characters per printed line, page 1 holds 6 lines
    val hasLikelyWorkOverflow: Boolean
        get() {
            // Each line counts its length integer-divided by 82, plus one. A 170-character line
            // gives 2+1 = 3 lines, a line of exactly 82 characters gives 2, and empty text still
            // counts as 1.
            val estimatedLines = performedWork.lines().sumOf { line ->
                (line.length / 82) + 1
            }
            return estimatedLines > 6
        }

    val willGenerateContinuationPage: Boolean
        get() = hasMaterialOverflow || hasLaborOverflow || hasLikelyWorkOverflow

    companion object {
        const val PAGE_1_MATERIAL_ROWS = 5
        const val PAGE_1_LABOR_ROWS = 4

        fun defaultGermanDate(): String =
            LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

        /**
         * Only the single starting labor row gets the trimmed employee name.
         */
        fun forNewOrder(defaultEmployee: String): WorkOrderFormState =
            WorkOrderFormState(
                laborRows = listOf(LaborRow(defaultEmployee.trim())),
                signatureDate = defaultGermanDate(),
            )
    }
}
