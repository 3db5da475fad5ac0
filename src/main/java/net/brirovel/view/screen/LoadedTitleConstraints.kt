/*
 * Constraint block that pins an element to the parent's top-start corner, 24dp in from both the
 * start and top edges.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object LoadedTitleConstraints : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(
            scope.parent.start,
            margin = 24.dp
        )
        scope.top.linkTo(
            scope.parent.top,
            margin = 24.dp
        )
    }
}
