/*
 * Draws a fixed-size rounded button with a gray title and a bold white subtitle on the left and an
 * arrow icon at the right edge, and passes clicks straight to the caller's onClick. The preview
 * shows it in the dark theme with placeholder strings.
 */
package net.brirovel.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.brirovel.R
import net.brirovel.theme.AnycastTheme
import net.brirovel.utils.hdp
import net.brirovel.utils.wdp

@Composable
fun SelectionButton(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
){
    // The caller's modifier comes first in the chain, so any width or height it already sets
    // constrains the fixed 334 by 70 size added here. That size uses the wdp and hdp extensions
    // rather than plain dp.
    Button(modifier = modifier
        .width(334.wdp)
        .height(70.hdp),
        onClick = onClick,
        shape = RoundedCornerShape(10.dp),
        content = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Aligns the two texts by their top edges. Both are 16sp, so they sit level.
                Row(verticalAlignment = Alignment.Top){
                    Text(text = title,
                        style = TextStyle(
                            color = Color(145,147,153),
                            fontSize = 16.sp),
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(text = subtitle,
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold),
                    )
                }
                // With fill set, this spacer takes all the width left over in the full-width row
                // and pushes the icon to the right edge. Without it, the arrow would sit right
                // after the subtitle.
                Spacer(modifier = Modifier.weight(1f, true))
                Icon(
                    painter = painterResource(id = R.drawable.arrow),
                    contentDescription = "",
                    modifier = Modifier
                        .width(24.dp)
                        .height(24.dp)
                )
            }
        })
}

@Preview
@Composable
fun SelectionButton_Preview(){
    AnycastTheme(darkTheme = true, content = {
        SelectionButton(title = "xx", subtitle = "xxx", onClick = {})
    })
}
