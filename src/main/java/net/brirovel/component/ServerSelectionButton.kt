/*
 * Renders a fixed-size button that either prompts the user to pick a server or shows the currently
 * selected VPN node. A null node gives an earth icon, a localized label and a trailing arrow. A
 * non-null node gives its country flag (or the raw country string when no flag is found), its name
 * in bold white, and the same arrow. The preview feeds a sample node through the dark theme so the
 * non-null branch can be inspected.
 */
package net.brirovel.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import net.brirovel.R
import net.brirovel.theme.AnycastTheme
import net.brirovel.utils.CountryHelper
import net.brirovel.utils.hdp
import net.brirovel.utils.hsp
import net.brirovel.utils.wdp
import net.brirovel.vpn.VpnNode

/**
 * The node argument alone chooses the layout, and onClick is handed straight to Button, so every
 * part of the row triggers the same action.
 */
@Composable
fun ServerSelectionButton(
    modifier: Modifier = Modifier,
    node: VpnNode? = null,
    onClick: () -> Unit
) {
    // Button size goes through wdp/hdp while inner icons use plain dp, so changing one scale
    // does not change the other.
    Button(
        onClick = onClick,
        modifier = modifier.width(334.wdp).height(70.hdp),
        shape = RoundedCornerShape(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A null node means the generic prompt is shown instead of node details.
            if(node==null){
                Icon(
                    ImageVector.vectorResource(R.drawable.ic_earth),
                    contentDescription = "",
                    modifier = Modifier.size(32.dp)
                )
                Text(
                    text = stringResource(R.string.home_screen_select_server_label),
                    modifier = Modifier.padding(
                        start = 12.dp
                    ),
                    style = MaterialTheme.typography.subtitle1
                )
                // The weighted Spacer absorbs all leftover row width, which pushes the arrow to
                // the trailing edge; without it the arrow would sit right after the label.
                Spacer(Modifier.weight(1f))

                Icon(
                    painterResource(R.drawable.arrow), // Icona personalizzata
                    contentDescription = "",
                    modifier = Modifier
                        .width(24.dp)
                        .height(24.dp)
                )
            }else{
                // A flag id of 0 is treated as "no flag", so for a country with no matching
                // drawable the country string itself is drawn in the 32dp slot's place, e.g. "it"
                // as plain text.
                CountryHelper.getFlagImageId(node.country).let { flagId ->
                    if(flagId != 0)
                        Image(
                            painter = painterResource(flagId),
                            contentDescription = null,
                            modifier = Modifier
                                .size(32.dp)
                                .clip(RoundedCornerShape(6.dp)),
                            contentScale = ContentScale.Fit
                        )
                    else
                        Text(node.country)
                }
                // The 12dp start padding matches the label gap in the null branch, so the text
                // lines up in both states.
                Column(
                    modifier = Modifier.padding(start = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Colour and size are set directly here rather than taken from MaterialTheme
                    // typography as in the null branch, so theme changes do not reach the node
                    // name.
                    Text(
                        text = node.name,
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 16.hsp,
                            fontWeight = FontWeight.Bold
                        ),
                    )
                }
                // fill = true makes the Spacer take the whole remaining width, keeping the arrow
                // at the end even for short node names.
                Spacer(Modifier.weight(1f, true))
                Icon(
                    painterResource(R.drawable.arrow), // Icona personalizzata
                    contentDescription = "",
                    modifier = Modifier
                        .width(24.dp)
                        .height(24.dp)
                )
            }
        }
    }
}

/**
 * The sample node has a non-null country string "it", so the preview renders the flag branch
 * rather than the prompt.
 */
@Preview(showBackground = true, name = "ServerSelectionButton_Preview")
@Composable
fun ServerSelectionButton_Preview() {
    AnycastTheme(
        darkTheme = true
    ) {
        ServerSelectionButton(
            node= VpnNode("", "Italian node", "it"),
            onClick = { }
        )
    }
}
