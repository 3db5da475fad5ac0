/*
 * Places a composable 5dp from the parent's start edge and 24dp below the element referenced by
 * emailRef.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class EmailFieldConstraints(
    private val emailRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    /**
     * The class's (ConstrainScope) -> Unit type lets an instance stand in for a constraint block.
     */
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            start.linkTo(parent.start, margin = 5.dp)
            top.linkTo(emailRef.bottom, margin = 24.dp)
        }
    }
}
