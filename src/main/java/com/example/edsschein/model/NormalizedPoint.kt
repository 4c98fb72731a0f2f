/*
 * Pairs an x and a y float as one point value.
 */
package com.example.edsschein.model

data class NormalizedPoint(
    val x: Float,
    val y: Float,
)
