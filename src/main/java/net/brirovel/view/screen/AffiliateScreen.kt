/*
 * Shows a placeholder screen that displays the fixed label "AffiliateScreen".
 */
package net.brirovel.view.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
fun AffiliateScreen() {
    // With no size modifier, the Column wraps its text, so centring acts only within that size.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = "AffiliateScreen")
    }
}
