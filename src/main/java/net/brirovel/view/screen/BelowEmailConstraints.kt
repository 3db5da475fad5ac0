/*
 * Places a composable 16 dp below the email element and centers it horizontally in the parent,
 * leaving its bottom edge unconstrained.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class BelowEmailConstraints(private val emailRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(emailRef.bottom, 16.dp)
        scope.centerHorizontallyTo(scope.parent)
    }
}
