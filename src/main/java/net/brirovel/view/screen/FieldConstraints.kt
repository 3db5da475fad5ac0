/*
 * Constrains an item to span from the parent's start edge to 16 dp before item2Ref's start.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class FieldConstraints(
    private val item2Ref: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(item2Ref.start, 16.dp)
            // fillToConstraints sets the width to the gap between the two linked edges instead of
            // the content size.
            width = Dimension.fillToConstraints
        }
    }
}
