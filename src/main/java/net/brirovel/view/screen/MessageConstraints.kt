/*
 * Places a composable 5dp from the parent's start edge and 32dp below the element referenced by
 * messageRef.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class MessageConstraints(
    private val messageRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            start.linkTo(parent.start, margin = 5.dp)
            // No end constraint is set, so the element lays out from the start edge at its own
            // width.
            top.linkTo(messageRef.bottom, margin = 32.dp)
        }
    }
}
