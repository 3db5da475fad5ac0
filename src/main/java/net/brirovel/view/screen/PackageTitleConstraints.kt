/*
 * Constraint block that stretches an element between the parent's edges with 24dp margins and ties
 * it vertically to another element.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class PackageTitleConstraints(
    private val packageTitleRef: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        // The element is anchored to the reference's top edge, not its bottom, so the 44dp gap is
        // measured from where that element starts.
        scope.top.linkTo(
            anchor = packageTitleRef.top,
            margin = 44.dp
        )

        scope.start.linkTo(
            anchor = scope.parent.start,
            margin = 24.dp
        )

        scope.end.linkTo(
            anchor = scope.parent.end,
            margin = 24.dp
        )
    }
}
