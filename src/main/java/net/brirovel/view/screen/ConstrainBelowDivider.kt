package net.brirovel.view.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import net.brirovel.utils.hdp

/**
 * Places the password field 24.hdp below the divider, centred. This matches the gap between
 * the account text and the divider.
 */
class ConstrainBelowDivider(private val dividerRef: ConstrainedLayoutReference): (ConstrainScope) -> Unit {
    override fun invoke(constrain: ConstrainScope) {
        constrain.top.linkTo(dividerRef.bottom, margin = 24.hdp)
        constrain.centerHorizontallyTo(constrain.parent)
    }

}
