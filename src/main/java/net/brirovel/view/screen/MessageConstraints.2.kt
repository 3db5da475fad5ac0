package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Places an element 24dp below the referenced message, centred horizontally in the parent.
 */
class MessageConstraints(
    private val messageRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(messageRef.bottom, 24.dp)
            centerHorizontallyTo(parent)
        }
    }
}
