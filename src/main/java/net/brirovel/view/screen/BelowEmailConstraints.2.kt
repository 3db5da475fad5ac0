package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Places an element 16dp below the email field, centred horizontally in the parent.
 */
class BelowEmailConstraints(
    private val emailRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(emailRef.bottom, 16.dp)
            centerHorizontallyTo(parent)
        }
    }
}
