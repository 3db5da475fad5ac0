/*
 * Shows the fixed bold title "ANYCAST VPN" in appTitleColor inside a Column that takes the
 * caller's modifier; the caller sets the font size.
 */
package net.brirovel.view.screen.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import net.brirovel.theme.appTitleColor

@Composable
fun AppTitle(
    modifier: Modifier = Modifier,
    textSize: TextUnit
) {
    Column(modifier, Arrangement.Top, Alignment.Start) {
        // Modifier.align centres this child even though the Column aligns to Start; copy keeps the
        // rest of the h5 style but swaps in textSize and bold weight.
        Text(
            text = "ANYCAST VPN",
            Modifier.align(Alignment.CenterHorizontally),
            color = appTitleColor,
            style = MaterialTheme.typography.h5.copy(fontSize = textSize, fontWeight = FontWeight.Bold)
        )
    }
}
