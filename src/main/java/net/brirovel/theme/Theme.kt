/*
 * Wraps content in MaterialTheme with a dark or light palette, default-font typography and the
 * shared shapes.
 */
package net.brirovel.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

/**
 * Surface uses night, which has the same RGB as primary, so dark surfaces match the primary
 * colour; palette slots not listed keep darkColors defaults.
 */
private val DarkColorPalette: Colors = darkColors(
    primary = primary,
    primaryVariant = black,
    background = bgNight,
    surface = night,
    onPrimary = white,
    onBackground = white
)

private val LightColorPalette: Colors = lightColors(
    primary = primary,
    primaryVariant = black,
    background = bgDay,
    surface = day,
    onPrimary = black,
    onBackground = black
)

@Composable
fun AnycastTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable() () -> Unit) {
    MaterialTheme(
        colors = if (darkTheme) {
            DarkColorPalette
        } else {
            LightColorPalette
        }, typography = Typography(defaultFontFamily = FontFamily.Default), shapes = shapes, content = content
    )
}
