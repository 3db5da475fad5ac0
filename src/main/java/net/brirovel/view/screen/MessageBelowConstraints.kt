/*
 * Places a composable 24 dp below the message element and centers it horizontally in the parent,
 * leaving its bottom unconstrained.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class MessageBelowConstraints(private val messageRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(messageRef.bottom, 24.dp)
        scope.centerHorizontallyTo(scope.parent)
    }
}
