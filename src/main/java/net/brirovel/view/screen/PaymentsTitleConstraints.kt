/*
 * Constraint block that stretches an element between the parent's start and end with 24dp margins
 * and places its top 24dp below the referenced element's bottom.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class PaymentsTitleConstraints(
    private val paymentsTitleRef: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(
            anchor = scope.parent.start,
            margin = 24.dp
        )

        scope.end.linkTo(
            anchor = scope.parent.end,
            margin = 24.dp
        )

        scope.top.linkTo(
            anchor = paymentsTitleRef.bottom,
            margin = 24.dp
        )
    }
}
