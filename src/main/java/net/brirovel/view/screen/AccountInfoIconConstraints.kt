/*
 * Places an element 12dp after the given reference's end edge and centres it vertically on that
 * reference.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class AccountInfoIconConstraints(val iconRef: ConstrainedLayoutReference, val expirationDate: String) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(constraintScope: ConstrainScope) = with(constraintScope) {
        start.linkTo(iconRef.end, 12.dp)
        centerVerticallyTo(iconRef)

        // Only when expirationDate is empty is this element also tied to the parent's bottom with
        // a 12dp margin, so it sets where the layout's bottom edge falls.
        if (expirationDate == "") {
            bottom.linkTo(parent.bottom, 12.dp)
        }
    }
}
