/*
 * Centers a composable horizontally and places it 24dp below the element referenced by
 * passwordRef.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class PasswordBelowConstraints(
    private val passwordRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            top.linkTo(passwordRef.bottom, margin = 24.dp)
            // Start and end both link to the parent, so the reference sets only the vertical
            // position.
            centerHorizontallyTo(parent)
        }
    }
}
