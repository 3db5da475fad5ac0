package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Places an element 16dp below the password field, centred horizontally in the parent.
 */
class BelowPasswordConstraints(
    private val passwordRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(passwordRef.bottom, 16.dp)
            centerHorizontallyTo(parent)
        }
    }
}
