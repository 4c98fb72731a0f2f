/*
 * Builds two fixed Material 3 color schemes from the palette constants plus a few inline literals,
 * and exposes a composable wrapper that picks one by a dark-theme flag. The wrapper passes the
 * chosen scheme and the shared Typography to MaterialTheme around the given content. Any role not
 * named in the darkColorScheme or lightColorScheme call keeps that builder's default.
 */
package com.example.edsschein.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Surface and background share one constant here, so in dark mode the two roles render
 * identically.
 */
private val DarkColorScheme = darkColorScheme(
    primary = EdsBluePrimaryDark,
    onPrimary = EdsBlueOnPrimaryDark,
    primaryContainer = EdsBluePrimaryContainerDark,
    onPrimaryContainer = EdsBlueOnPrimaryContainerDark,
    secondary = Color(0xFFBAC8E0),
    onSecondary = Color(0xFF233047),
    secondaryContainer = Color(0xFF39465E),
    onSecondaryContainer = Color(0xFFD9E3F5),
    tertiary = Color(0xFF67E8F9),
    surface = EdsSurfaceDark,
    background = EdsSurfaceDark,
    surfaceVariant = EdsSurfaceContainerDark,
    outline = EdsOutlineDark,
)

/**
 * Unlike dark mode, surface and background differ here: surface takes the container color and
 * background the page color.
 */
private val LightColorScheme = lightColorScheme(
    primary = EdsBluePrimary,
    onPrimary = EdsBlueOnPrimary,
    primaryContainer = EdsBluePrimaryContainer,
    onPrimaryContainer = EdsBlueOnPrimaryContainer,
    secondary = EdsSlateSecondary,
    onSecondary = EdsSlateOnSecondary,
    secondaryContainer = EdsSlateSecondaryContainer,
    onSecondaryContainer = EdsSlateOnSecondaryContainer,
    tertiary = EdsTealTertiary,
    surface = EdsSurfaceContainerLight,
    background = EdsSurfaceLight,
    surfaceVariant = Color(0xFFEAF0F8),
    outline = EdsOutlineLight,
)

/**
 * darkTheme defaults to the system setting at composition time, so a caller can force either
 * scheme by passing the flag explicitly.
 */
@Composable
fun EdsscheinTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        typography = Typography,
        content = content
    )
}
