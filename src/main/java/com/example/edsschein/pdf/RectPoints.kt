package com.example.edsschein.pdf

/**
 * A rectangle in PDF point space (origin bottom-left, y increases upward): [top] is the larger y
 * and [bottom] the smaller one, so [height] is positive.
 */
data class RectPoints(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
) {
    val width: Float get() = right - left
    val height: Float get() = top - bottom
}
