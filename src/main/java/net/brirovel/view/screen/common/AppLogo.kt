/*
 * Shows the app logo drawable as an Icon tinted with the theme's logoColor, sized by an explicit
 * width and height.
 */
package net.brirovel.view.screen.common

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import net.brirovel.R
import net.brirovel.theme.logoColor

/**
 * App logo Composable Function
 */
@Composable
fun AppLogo(
    modifier: Modifier = Modifier,
    width: Dp,
    height: Dp
) {
    // The tint replaces the drawable's own colors with logoColor, and the content description is
    // what accessibility services announce.
    Icon(
        painter = painterResource(R.drawable.app_logo),
        contentDescription = "App Logo",
        tint = logoColor,
        modifier = modifier
            .height(height)
            .width(width)
    )
}
