/*
 * Lays out the app logo followed by its title in one vertically centred row, with default sizes
 * that callers may override; a preview renders it inside the app theme.
 */
package net.brirovel.view.screen.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import net.brirovel.theme.AnycastTheme
import net.brirovel.utils.hdp
import net.brirovel.utils.hsp
import net.brirovel.utils.wdp

/**
 * Defaults use the hsp, wdp and hdp extensions rather than plain sp and dp values.
 */
@Composable
fun AppBranding(
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 18.hsp,
    logoWidth: Dp = 93.wdp,
    logoHeight: Dp = 93.hdp,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppLogo(width = logoWidth, height = logoHeight)
        // The end padding leaves 12 dp after the title text, while the caller's modifier sets the
        // row's own spacing.
        AppTitle(modifier = Modifier.padding(end = 12.dp), textSize = fontSize)
    }
}

@Preview
@Composable
fun AppBranding_Preview() {
    AnycastTheme(true) {
        AppBranding()
    }
}
