/*
 * Maps a list index to the key of the employee at that position.
 */
package com.example.edsschein.ui.components

class EmployeeItemKey(
    private val key: (String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
