/*
 * Stretches a composable from the parent's start edge to 16 dp before the start of the item2Ref
 * element.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class EndToItemConstraints(private val item2Ref: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(item2Ref.start, 16.dp)
        // fillToConstraints sizes the width to the span between both links; for example, item2
        // starting at 300 dp from the parent's start gives a width of 284 dp.
        scope.width = Dimension.fillToConstraints
    }
}
