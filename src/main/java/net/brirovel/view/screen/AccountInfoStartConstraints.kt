/*
 * Pins an element to the parent's start edge and 12dp below the parent's top edge.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

/**
 * A singleton object fits here because this block takes no reference or other input.
 */
internal object AccountInfoStartConstraints : Function1<ConstrainScope, Unit> {
    override fun invoke(constraintScope: ConstrainScope) {
        with(constraintScope) {
            start.linkTo(parent.start)
            top.linkTo(parent.top, 12.dp)
        }
    }
}
