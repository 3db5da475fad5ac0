package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Places an element 48dp below the confirm-password field, centred horizontally. This gap is wider
 * than the 16dp used between fields.
 */
class BelowConfirmPasswordConstraints(
    private val confirmPasswordRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(confirmPasswordRef.bottom, 48.dp)
            centerHorizontallyTo(parent)
        }
    }
}
