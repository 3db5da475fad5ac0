/*
 * Constraint block that places an element 32dp below the referenced element's bottom edge and
 * centers it horizontally within the parent.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class PaymentsConstraints(
    private val paymentsRef: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(
            anchor = paymentsRef.bottom,
            margin = 32.dp
        )

        scope.centerHorizontallyTo(scope.parent)
    }
}
