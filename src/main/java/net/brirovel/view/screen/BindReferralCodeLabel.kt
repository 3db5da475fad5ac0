/*
 * Composable that renders the referral-code text field's label from Android string resources.
 */
package net.brirovel.view.screen

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.brirovel.R

/**
 * 绑定邀请码 编辑框标签
 */
@Composable
fun BindReferralCodeLabel() {
    // stringResource resolves using the current configuration, so the label follows the device
    // locale.
    Text(
        text = stringResource(id = R.string.bind_referralcode_screen_textfield_label))
}
