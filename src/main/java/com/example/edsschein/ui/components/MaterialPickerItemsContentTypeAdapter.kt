/*
 * Maps a list index to the content type of its item, using the given function.
 */
package com.example.edsschein.ui.components

class MaterialPickerItemsContentTypeAdapter(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
