/*
 * Holds the header fields of an imported order and derives a display label and a default output
 * PDF name, each falling back to other fields when some are blank.
 */
package com.example.edsschein.model

data class ImportedOrderMetadata(
    val sourceFileName: String = "",
    val orderNumber: String = "",
    val customerNumber: String = "",
    val customerName: String = "",
    val siteAddress: String = "",
    val infoText: String = "",
    val pageCount: Int = 1,
) {
    fun headerCustomerLabel(): String {
        val customerLine = customerName.ifBlank {
            siteAddress.ifBlank { sourceFileName.ifBlank { "" } }
        }
        // Example: order "42" with name "Meier" gives "Nr. 42 · Meier"; with no name, address or
        // file name only "Auftrag Nr. 42".
        return when {
            orderNumber.isNotBlank() && customerLine.isNotBlank() -> "Nr. $orderNumber · $customerLine"
            customerLine.isNotBlank() -> customerLine
            orderNumber.isNotBlank() -> "Auftrag Nr. $orderNumber"
            else -> ""
        }
    }

    fun suggestedOutputFileName(): String {
        // Every character outside letters, digits, underscore and hyphen is removed, so "A/12 3"
        // becomes "A123".
        val safeOrder = orderNumber.replace("[^A-Za-z0-9_-]".toRegex(), "")
        return if (safeOrder.isNotBlank()) {
            "Arbeitsauftrag_${safeOrder}_ausgefuellt.pdf"
        } else {
            val fromSource = sourceFileName.substringBeforeLast('.')
                .replace("[^A-Za-z0-9_-]".toRegex(), "_")
                .trim('_')
            if (fromSource.isNotBlank()) "${fromSource}_ausgefuellt.pdf" else "Arbeitsauftrag_ausgefuellt.pdf"
        }
    }
}
