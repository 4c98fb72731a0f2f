/*
 * Holds one signature stroke as an ordered list of normalized points.
 */
package com.example.edsschein.model

data class SignatureStroke(
    val points: List<NormalizedPoint> = emptyList(),
)
