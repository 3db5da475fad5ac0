package net.brirovel.view.screen.common

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

// The same blue gradient the purchase screen uses for a selected plan.
internal val appButtonGradient = Brush.horizontalGradient(listOf(Color(84, 125, 247), Color(108, 187, 249)))

/**
 * Gradient button with a string resource label. While isLoading it shows a spinner instead of the
 * label and ignores clicks.
 */
@Composable
fun AppButton(
    modifier: Modifier,
    isLoading: Boolean,
    textResId: Int,
    onClick: () -> Unit
) {
    AppGradientButton(gradient = appButtonGradient, modifier = modifier, enabled = !isLoading, onClick = onClick) {
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.padding(8.dp).size(24.dp), strokeWidth = 2.dp, color = Color.White)
        } else {
            // The padding gives the gradient room around the label when the caller sets no size.
            Text(text = stringResource(id = textResId), modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp), color = Color.White)
        }
    }
}
