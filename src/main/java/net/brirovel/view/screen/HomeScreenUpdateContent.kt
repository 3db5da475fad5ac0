/*
 * Renders the body of an update or announcement dialog as a composable that reads one
 * UpdateAppInfo and a HomeViewModel. The info's text is always drawn, then its type picks which
 * actions follow. Every click handler comes from a helper called during composition, whose result
 * is passed as onClick, so those helpers run again on each recomposition. The view model is passed
 * only to the helpers whose actions hide the dialog or mark the info as read.
 */
package net.brirovel.view.screen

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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.brirovel.R
import net.brirovel.model.UpdateAppInfo
import net.brirovel.model.UpdateType
import net.brirovel.view.screen.common.AppButton
import net.brirovel.view.viewmodel.HomeViewModel

// Dialog content for an update or announcement; the buttons shown depend on the update type.
@Composable
internal fun HomeScreenUpdateContent(
    updateAppInfoOrAnnounce: UpdateAppInfo,
    vm: HomeViewModel
) {


        // The clip comes before the width limit, so the rounded corners apply to the box at 90% of
        // the parent's width, for example 324dp of a 360dp-wide parent.
        Box(Modifier
            .clip(
                RoundedCornerShape(3.dp)
            )
            .fillMaxWidth(0.9f)) {
            // Paint comes before padding, so the background image fills the whole column,
            // including the 20dp inset. FillBounds stretches the image to whatever height the
            // content gives the column, without keeping its aspect ratio.
            Column(
                Modifier
                    .fillMaxWidth()
                    .paint(painterResource(R.drawable.dialog_bg_small), contentScale = ContentScale.FillBounds)
                    .padding(20.dp),
            ) {

                // The text is shown as given, with no length limit, so a long message makes the
                // dialog grow taller.
                Text(
                    updateAppInfoOrAnnounce.text,
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Light,
                    )
                )
                Spacer(Modifier.height(20.dp))
                // The three checks are separate ifs on one
                // value, so at most one button block appears. A type matching none of them shows
                // only the text.
                if (updateAppInfoOrAnnounce.type== UpdateType.OK) {


                    // The OK type has one full-width button, whose handler gets both the view
                    // model and the info. The spacer after it leaves 15dp of space before the
                    // dialog's bottom padding.
                    Column() {
                        AppButton(
                            Modifier.fillMaxWidth(), false, R.string.dialog_ok,
                            onClick = HideUpdateAndMarkRead(vm, updateAppInfo = updateAppInfoOrAnnounce)
                        )
                        Spacer(Modifier.height(15.dp))

                    }
                }
                // The UPDATE type uses the same layout as OK, but its handler gets only the info
                // and not the view model. No action from this block can reach the view model.
                if (updateAppInfoOrAnnounce.type== UpdateType.UPDATE) {


                    Column() {
                        AppButton(
                            Modifier.fillMaxWidth(), false, R.string.dialog_update,
                            onClick = OpenUpdateUrl(updateAppInfo = updateAppInfoOrAnnounce)
                        )
                        Spacer(Modifier.height(15.dp))

                    }
                }
                // The Later type reuses the update label for its main button, with a different
                // handler. Below the button it adds a row with two text links.
                if (updateAppInfoOrAnnounce.type== UpdateType.Later) {


                    Column() {
                        AppButton(
                            Modifier.fillMaxWidth(), false, R.string.dialog_update,
                            onClick = OpenUpdateUrlOnConfirm(updateAppInfo = updateAppInfoOrAnnounce)
                        )
                        Spacer(Modifier.height(15.dp))


                        // The row has a fixed height of 30dp and 20dp of padding on each side. Its
                        // two links are centred together as a group.
                        Row(
                            Modifier.fillMaxWidth().height(30.dp)
                                .padding(start = 20.dp, end = 20.dp), Arrangement.Center, Alignment.CenterVertically
                        ) {

                            // This link gets both the view model and the info, the same inputs as
                            // the OK button's handler.
                            Text(stringResource(id = R.string.dialog_ok),
                                Modifier.clickable(
                                    onClick = MarkReadAndHideUpdate(
                                        vm = vm,
                                        updateAppInfo = updateAppInfoOrAnnounce
                                    )
                                ),
                                style = TextStyle(
                                    color = Color.White,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                ))
                            Spacer(Modifier.width(30.dp))

                            // This link gets only the view model, so its handler cannot reach the
                            // info shown in the dialog.
                            Text(stringResource(id = R.string.dialog_remind_me_later),
                                Modifier.clickable(
                                    onClick = HideUpdate(vm = vm)
                                ),
                                style = TextStyle(
                                    color = Color.White,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            )
                        }
                    }

                }
            }
        }
}
