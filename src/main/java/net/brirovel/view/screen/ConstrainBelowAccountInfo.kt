package net.brirovel.view.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import net.brirovel.utils.hdp

/**
 * Places the divider 24.hdp below the account text, centred. This is the same spacing the
 * password field keeps below the divider.
 */
class ConstrainBelowAccountInfo(private val accountInfo: ConstrainedLayoutReference): (ConstrainScope) -> Unit {
    override fun invoke(constrain: ConstrainScope) {
        constrain.top.linkTo(accountInfo.bottom, margin = 24.hdp)
        constrain.centerHorizontallyTo(constrain.parent)

    }
}
