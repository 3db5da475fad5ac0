/*
 * Draws a Material Button filled by a caller-supplied Brush instead of a solid color. The Button
 * is transparent with no content padding, and an inner Box painted with the gradient holds the
 * caller's content centered inside it.
 */
package net.brirovel.view.screen.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Custom Gradient Button
 */
@Composable
fun AppGradientButton(
    gradient: Brush,
    modifier: Modifier = Modifier,
    enabled: Boolean,
    onClick: () -> Unit = {},
    content: @Composable () -> Unit
) {
    // The Compose Button has to be transparent for the Brush to be shown in the background
    Button(
        onClick = { onClick() },
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
        contentPadding = PaddingValues(),
        shape = RoundedCornerShape(20),
        elevation = ButtonDefaults.elevation(
            defaultElevation = 40.dp,
            pressedElevation = 20.dp,
            disabledElevation = 30.dp,
            hoveredElevation = 10.dp
        )
    ) {
        // The caller's modifier is applied here as well as on the Button, after the gradient, so a
        // size it sets also sizes the painted area; the empty PaddingValues keep the gradient
        // flush with the button edges.
        Box(
            modifier = Modifier
                .background(brush = gradient)
                .then(modifier),
            contentAlignment = Alignment.Center
        ) {
            content()
        }
    }
}
