/*
 * Maps a list index to the key of its item, using the given function.
 */
package com.example.edsschein.ui.components

class MaterialPickerItemsKeyAdapter(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
