package com.example.edsschein.ui.components

// Every material item shares the same (null) content type.
object MaterialItemNullContentType : (Any?) -> Nothing? {
    /**
     * The item is ignored, so any material card may reuse another's slot.
     */
    override fun invoke(item: Any?) = null
}
