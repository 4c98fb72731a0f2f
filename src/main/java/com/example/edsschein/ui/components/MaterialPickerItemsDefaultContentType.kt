/*
 * A content-type function that returns null for every item.
 */
package com.example.edsschein.ui.components

object MaterialPickerItemsDefaultContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
