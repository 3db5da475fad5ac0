/*
 * Shows a full-width Compose list for picking one value from a list of strings, with a localized
 * label and an optional description per entry. The current selection gets a lighter background and
 * a check image. Tapping an entry pops the navigation back stack and then passes the raw item
 * string to the caller. The cancel icon pops without reporting anything. A remembered flag opens a
 * modal with HTML-formatted help text; OK or dismiss closes it.
 */
package net.brirovel.component

import android.text.Spanned
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.Help
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import net.brirovel.R
import net.brirovel.theme.AnycastTheme
import net.brirovel.theme.dialogItemSecondColor
import net.brirovel.theme.dialogSelectItemBg
import net.brirovel.utils.hdp
import net.brirovel.utils.hsp
import net.brirovel.utils.wdp

/**
 * items, localizedItems and localizedItemsDes are read by the same index, so the last two must be
 * at least as long as items or indexing throws. The default description list holds one empty
 * string per item, so no descriptions are shown. selectedItem is compared with the raw items, not
 * the localized labels. If nothing matches, no entry is highlighted, and duplicates of the match
 * are all highlighted.
 */
@Composable
fun SelectionDialog(navController: NavHostController, title: String, helpTitle: String, helpContent: String,
            items: List<String>, localizedItems: List<String>, selectedItem: String,
            onItemSelected: (String) -> Unit, localizedItemsDes: List<String> = List(items.size) { "" }
    ) {
    // Shared spacing for the gap above each entry, the title padding and the check image's end
    // padding.
    val padSize = 12.dp

    // The primary color is drawn first and the dialog_background drawable is stretched over the
    // whole column on top of it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colors.primary)
            .paint(
                painterResource(id = R.drawable.dialog_background),
                contentScale = ContentScale.FillBounds
            )
            .padding(6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Remembered in this composition, so it survives recomposition but starts closed each time
        // the screen is composed anew.
        val helpDialogOpened = remember { mutableStateOf(false) }

        // Title Line
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cancel only leaves the screen; onItemSelected is not called, so the caller keeps its
            // previous value.
            IconButton(
                onClick = { navController.popBackStack() }
            ) {
                Icon(Icons.Outlined.Cancel, contentDescription = stringResource(R.string.usage_cancel),
                    tint = Color.White)
            }
            // Only sets the flag; the help dialog itself is composed at the end of the column when
            // the flag is true.
            IconButton(
                onClick = { helpDialogOpened.value = true }
            ) {
                Icon(Icons.Outlined.Help, contentDescription = stringResource(R.string.menu_help),
                    tint = Color.White)
            }
        }

        // Title
        Text(title.uppercase(),
            modifier = Modifier
                .padding(padSize)
                .align(Alignment.CenterHorizontally),
            style = MaterialTheme.typography.h5.copy(
                fontSize = 28.hsp,
                fontWeight = FontWeight.Normal
            ),
            color = Color.White
        )

        // Each item selection
        items.forEachIndexed { index, item ->
            val bgColor = if (item == selectedItem) dialogSelectItemBg.copy(alpha = 0.3f) else dialogSelectItemBg
            // The spacer comes before every entry, including the first, so the first entry sits
            // padSize below the title's own padding.
            Spacer(Modifier.height(padSize))
            // Clipping before background makes the color follow the rounded corners. The selected
            // entry uses the same color at 0.3 alpha, e.g. "en" in the preview is drawn fainter
            // than "fa".
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(bgColor),
                contentAlignment = Alignment.Center
            ) {
                // The back stack is popped before the callback runs, so the callback fires after
                // navigation away has been requested. It receives the raw item, e.g. "fa", not
                // "Farsi".
                Row(
                    modifier = Modifier
                        .clickable(onClick = {
                            navController.popBackStack()
                            onItemSelected(item)
                        }),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The text column takes the weighted share of the row and leaves the rest to
                    // the check image on selected entries.
                    Column(
                        modifier = Modifier
                            .weight(0.8f)
                            .padding(20.hdp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(localizedItems[index],
                            color = Color.White,
                            style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold))
                        // Empty descriptions are skipped entirely, so the default list yields
                        // label-only entries.
                        if (localizedItemsDes[index].isNotEmpty()) {
                            Text(localizedItemsDes[index],
                                style = TextStyle(color = dialogItemSecondColor, fontSize = 14.sp, fontWeight = FontWeight.Light))
                        }
                    }
                    // Only entries equal to selectedItem get the check image.
                    if (item == selectedItem)
                        Image(
                            painterResource(id = R.drawable.checked),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(end = padSize)
                                .width(20.wdp),
                            contentScale = ContentScale.FillWidth
                        )
                }
            }
        }

        // Model dialog for help showing
        if (helpDialogOpened.value)
            // helpContent is parsed as HTML in compact mode into a Spanned, then turned into an
            // annotated string for Text. Its tags therefore become styling rather than literal
            // text.
            AlertDialog(
                onDismissRequest = {
                    // Dismiss the dialog when the user clicks outside the dialog or on the back
                    // button. If you want to disable that functionality, simply use an empty
                    // onDismissRequest.
                    helpDialogOpened.value = false
                },
                confirmButton = {
                    Button(
                        onClick = {
                            helpDialogOpened.value = false
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp)
                    ) {
                        // The OK label is uppercased like the title and help title.
                        Text(
                            text = stringResource(R.string.global_ok).uppercase(),
                            style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
                            color = Color.White
                        )
                    }
                },
                title = {
                    Text(text = helpTitle.uppercase())
                },
                text = {
                    val styledText: Spanned = HtmlCompat.fromHtml(
                        helpContent,
                        HtmlCompat.FROM_HTML_MODE_COMPACT)
                    Text(text = styledText.toAnnotatedString())
                },
                backgroundColor = Color.White,
                contentColor = Color.Black
            )
    }
}

/**
 * Two items with "en" selected, so the first entry is highlighted and checked; the description
 * list matches the item count.
 */
@Preview
@Composable
fun SelectionDialog_Preview() {
    // The dark theme is used to render the white text against the dialog background.
    AnycastTheme(darkTheme = true) {
        SelectionDialog(rememberNavController(), "Language", "Help language",
            "...", listOf("en", "fa"), listOf("English", "Farsi"),
            "en", {}, listOf("English language", "زبان فارسی"))
    }
}
