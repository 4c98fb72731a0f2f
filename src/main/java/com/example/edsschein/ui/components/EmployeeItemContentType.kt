/*
 * Turns a list index into a content type by passing that index's employee string to contentType.
 */
package com.example.edsschein.ui.components

class EmployeeItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
