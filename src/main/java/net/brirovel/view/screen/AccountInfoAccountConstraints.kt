/*
 * Positions an element so its start edge lines up with the given reference's start, 4dp below the
 * reference's bottom edge.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class AccountInfoAccountConstraints(val accountRef: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(constraintScope: ConstrainScope) = with(constraintScope) {
        start.linkTo(accountRef.start)
        // The 4dp margin sets the vertical gap between the reference's bottom and this element's
        // top.
        top.linkTo(accountRef.bottom, 4.dp)
    }
}
