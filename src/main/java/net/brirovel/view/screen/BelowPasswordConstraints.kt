/*
 * Places a composable 16 dp below the password element, centered horizontally in the parent, with
 * no bottom constraint set.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class BelowPasswordConstraints(private val passwordRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(passwordRef.bottom, 16.dp)
        scope.centerHorizontallyTo(scope.parent)
    }
}
