/*
 * Pins a composable flush to the parent's end edge and 24dp below the element referenced by
 * emailRef.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class EmailFieldEndConstraints(
    private val emailRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            // No margin is given, so the element touches the parent's end edge.
            end.linkTo(parent.end)
            top.linkTo(emailRef.bottom, margin = 24.dp)
        }
    }
}
