/*
 * Defines the app's shared colour constants, which Theme.kt feeds into its light and dark Material
 * palettes.
 */
package net.brirovel.theme

import androidx.compose.ui.graphics.Color

/**
 * The three-int constructor takes red, green and blue from 0 to 255 and sets full opacity.
 */
val primary = Color(28, 34, 46)
val deepPrimary = Color(23, 26, 30)
val bgDay = Color(0xFFF3F7F9)
val bgNight = Color(0xff171A1E)
val black = Color(0xFF000000)
val white = Color(0xFFFFFFFF)
val day = Color(0xFFFFFFFF)
val night = Color(28, 34, 46)
val accountInfoBackground = Color(45, 51, 62)
/**
 * An alpha byte of 0x70 (112 of 255) makes this black about 44% opaque.
 */
val accountInfoTextColor = Color(0x70000000)
val menuIconTintColor = Color(147, 150, 155)
/**
 * Declared as var, so any code may reassign it; a plain property is not Compose state, so a change
 * does not trigger recomposition.
 */
var dividerColor = Color(0x10141A57)

val appTitleColor = Color(236, 250, 231)
val drawBgColor = Color(37, 43, 54)
val logoColor = Color(153, 211, 241)


// dialog
val dialogBg = Color(24, 26, 30)
val dialogSelectItemBg = Color(35, 37, 42)
val dialogItemSecondColor = Color(127, 131, 138)
val dialogItemContrastColor = Color(37, 43, 54)

// contrast
val contrastWhiteTextColor = Color(143, 148, 156)
var drawLineColor = Color(68, 74, 85)
