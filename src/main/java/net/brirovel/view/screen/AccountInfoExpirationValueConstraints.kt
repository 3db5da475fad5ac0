/*
 * Centres an element horizontally within the parent and places it 20dp below the given reference's
 * bottom edge.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class AccountInfoExpirationValueConstraints(val expirationValueRef: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(constraintScope: ConstrainScope) = with(constraintScope) {
        // Linking both start and end to the parent centres the element horizontally, because
        // neither side is given a margin.
        start.linkTo(parent.start)
        end.linkTo(parent.end)
        top.linkTo(expirationValueRef.bottom, 20.dp)
    }
}
