/*
 * Places an element 4dp to the right of the given reference, with its top edge aligned to the
 * reference's top edge.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class AccountInfoExpirationTitleConstraints(val expirationTitleRef: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(constraintScope: ConstrainScope) = with(constraintScope) {
        // Linking start to the reference's end, not its start, keeps this element beside the
        // reference rather than over it.
        start.linkTo(expirationTitleRef.end, 4.dp)
        top.linkTo(expirationTitleRef.top)
    }
}
