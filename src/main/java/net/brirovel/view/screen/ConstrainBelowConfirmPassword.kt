package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Places the submit button 40dp below the confirmation field, centred. This margin is a fixed dp
 * value rather than an hdp one.
 */
class ConstrainBelowConfirmPassword(private val confirmPasswordRef: ConstrainedLayoutReference): (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(confirmPasswordRef.bottom, margin = 40.dp)
        scope.centerHorizontallyTo(scope.parent)

    }
}
