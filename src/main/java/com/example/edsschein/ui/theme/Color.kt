/*
 * Declares the app's fixed colors as opaque ARGB constants, where the leading 0xFF byte is full
 * alpha, and Theme.kt maps them onto Material 3 light and dark scheme roles.
 */
package com.example.edsschein.ui.theme

import androidx.compose.ui.graphics.Color

// Brand palette used by the light and dark color schemes.
val EdsBluePrimary = Color(0xFF1E5AD6)
val EdsBlueOnPrimary = Color(0xFFFFFFFF)
val EdsBluePrimaryContainer = Color(0xFFDCE6FF)
val EdsBlueOnPrimaryContainer = Color(0xFF001A4D)

/**
 * Only LightColorScheme uses these slate secondary roles; the dark scheme gives its own secondary
 * colors inline.
 */
val EdsSlateSecondary = Color(0xFF4F5E78)
val EdsSlateOnSecondary = Color(0xFFFFFFFF)
val EdsSlateSecondaryContainer = Color(0xFFD9E3F5)
val EdsSlateOnSecondaryContainer = Color(0xFF101C31)

/**
 * Tertiary has no dark counterpart here, so dark mode takes an inline literal instead.
 */
val EdsTealTertiary = Color(0xFF0E7490)

val EdsSurfaceLight = Color(0xFFF7F9FC)
val EdsSurfaceContainerLight = Color(0xFFFFFFFF)
val EdsOutlineLight = Color(0xFFCBD5E1)

val EdsBluePrimaryDark = Color(0xFFAEC6FF)
val EdsBlueOnPrimaryDark = Color(0xFF002E7A)
val EdsBluePrimaryContainerDark = Color(0xFF0B42AD)
val EdsBlueOnPrimaryContainerDark = Color(0xFFDCE6FF)

/**
 * EdsSurfaceDark fills both surface and background in the dark scheme.
 */
val EdsSurfaceDark = Color(0xFF0F172A)
val EdsSurfaceContainerDark = Color(0xFF1E293B)
val EdsOutlineDark = Color(0xFF334155)
