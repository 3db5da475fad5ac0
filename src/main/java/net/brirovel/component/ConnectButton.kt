/*
 * Draws a tappable connect control for Compose screens in two layouts chosen by the connected
 * flag. The caller holds the connection state and passes it in, and a tap only runs onClick.
 * ConnectButton builds one sized outer Box and anchors a content column to its bottom, so both
 * layouts sit in the same place. Only the connected layout adds a full-size background image, and
 * it shows two text lines instead of one. ConnectButtonOld is a small bordered card that stacks an
 * arrow icon with an IndicatorButton label.
 */
package net.brirovel.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import net.brirovel.R
import net.brirovel.theme.AnycastTheme
import net.brirovel.theme.contrastWhiteTextColor
import net.brirovel.theme.shapes
import net.brirovel.utils.hdp
import net.brirovel.utils.hsp
import net.brirovel.utils.wdp

@Composable
fun ConnectButton(connected: Boolean = false, onClick: () -> Unit, modifier: Modifier) {

    // The caller's modifier is applied only to the outer Box, with these sizes added after it.
    // Height comes before padding, so the 280 hdp total includes the 20 hdp bottom padding, which
    // leaves a 260 hdp content area. The 210 hdp column is bottom-aligned inside that area, so it
    // leaves 50 hdp free above it.
    val modifierFillMaxWidth = modifier
        .fillMaxWidth()
        .height(280.hdp)
        .padding(bottom = 20.hdp)

    if (connected) {
        Box(modifier = modifierFillMaxWidth, contentAlignment = Alignment.BottomCenter) {
            // The image fills the Box's padded content area. FillBounds stretches it to that area
            // without keeping its aspect ratio, so its proportions change with screen width.
            Image(
                painter = painterResource(id = R.drawable.connected_bg),
                contentDescription = "",
                contentScale = ContentScale.FillBounds,
                modifier = Modifier.fillMaxSize(),
            )
            // The fixed 210 hdp height holds the 148 hdp image, the spacers and both text rows.
            // Arrangement.Top stacks them from the top and leaves any spare height below.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.height(210.hdp)
            ) {
                // A remembered interaction source with a null indication makes taps run onClick
                // without a ripple. Only this image responds to taps; the text and the background
                // do not.
                Image(
                    painter = painterResource(id = R.drawable.connected),
                    contentDescription = "",
                    modifier = Modifier
                        .height(148.hdp)
                        .clickable(remember { MutableInteractionSource() }, null, onClick = onClick),
                    contentScale = ContentScale.FillHeight,
                )
                Spacer(modifier = Modifier.height(10.hdp))
                Text(
                    text = stringResource(id = R.string.home_screen_tap_connected),
                    color = Color.White,
                    style = TextStyle(
                        fontSize = 18.hsp,
                        fontWeight = FontWeight.Bold,
                    )
                )
                Spacer(modifier = Modifier.height(5.hdp))
                Text(
                    text = stringResource(id = R.string.home_screen_tap_disconnect),
                    color = contrastWhiteTextColor,
                    style = TextStyle(
                        fontSize = 16.hsp,
                    )
                )
            }
        }
    }
    else{

        // This branch has no background image, but it reuses the same outer modifier and column
        // sizes. Because of that, the tappable image stays in the same position when the connected
        // flag flips.
        Box(modifier = modifierFillMaxWidth, contentAlignment = Alignment.BottomCenter) {

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.height(210.hdp)
            ) {
                // The click setup matches the connected branch, so a tap in either state goes to
                // the same onClick with no visual press feedback.
                Image(
                    painter = painterResource(id = R.drawable.connect_outcircle),
                    contentDescription = "",
                    modifier = Modifier
                        .height(148.hdp)
                        .clickable(remember { MutableInteractionSource() }, null, onClick = onClick),
                    contentScale = ContentScale.FillHeight,
                )
                Spacer(modifier = Modifier.height(10.hdp))
                Text(
                    text = stringResource(id = R.string.home_screen_tap_connect),
                    color = contrastWhiteTextColor,
                    style = TextStyle(
                        fontSize = 16.hsp,
                        fontWeight = FontWeight.Bold,
                    )
                )
            }
        }
    }
}

@Composable
fun ConnectButtonOld(connected: Boolean = false, onClick: () -> Unit, modifier: Modifier) {

    // Here the whole card is clickable with its default indication, unlike ConnectButton, where
    // only the image responds.
    val border = BorderStroke(1.dp, Color.LightGray)

    Card(
        border = border,
        modifier = modifier
            .width(55.wdp)
            .height(100.hdp)
            .clickable(onClick = onClick),
    ) {
        Column(
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // When connected, the card shows the "Off" label above a down arrow. When not
            // connected, it shows an up arrow above "On". In both cases the label text is the
            // opposite of the current state.
            if (connected) {
                IndicatorButton("Off")
                Icon(imageVector = Icons.Rounded.ExpandMore, contentDescription = "")
            } else {
                Icon(imageVector = Icons.Rounded.ExpandLess, contentDescription = "")
                IndicatorButton("On")
            }
        }
    }
}

@Composable
private fun IndicatorButton(text: String) {
    // The label sits in a 36 by 36 box that is clipped to shapes.small and filled white. The clip
    // comes before the background, so the white fill takes the clipped shape.
    val modifierAlignTopRoundCircle = Modifier
        .width(36.wdp)
        .height(36.hdp)
        .clip(shapes.small)
        .background(Color.White)
    Box(modifier = modifierAlignTopRoundCircle, contentAlignment = Alignment.TopStart) {
        // The Text's own align(Center) overrides the Box's TopStart alignment, so the label is
        // centred.
        Text(
            text = text,
            color = MaterialTheme.colors.primary,
            modifier = Modifier.align(Alignment.Center),
            style = MaterialTheme.typography.subtitle1
                .copy(fontSize = 18.hsp, fontWeight = FontWeight.W700)
        )
    }
}

@Preview()
@Composable
fun ConnectButton_Preview() {
    AnycastTheme(true) {
        // connected keeps its default of false here, so the preview only renders the disconnected
        // layout.
        ConnectButton(onClick = {}, modifier = Modifier)
    }

}
