/*
 * Centers a composable horizontally and places it 30dp below the element referenced by
 * buttonLoginRef.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class LoginButtonBelowConstraints(
    private val buttonLoginRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            // The vertical position follows the referenced button, so the element shifts if that
            // button's size changes.
            top.linkTo(buttonLoginRef.bottom, margin = 30.dp)
            centerHorizontallyTo(parent)
        }
    }
}
