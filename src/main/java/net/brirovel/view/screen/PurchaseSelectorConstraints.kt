/*
 * Constraint block that aligns an element to the parent's start with a 24dp margin and sets it
 * 32dp below the referenced element's bottom; with no end link, it stays start-aligned rather than
 * centered or stretched.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class PurchaseSelectorConstraints(
    private val purchaseSelectorRef: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(
            anchor = scope.parent.start,
            margin = 24.dp
        )

        scope.top.linkTo(
            anchor = purchaseSelectorRef.bottom,
            margin = 32.dp
        )
    }
}
