/*
 * Places a composable 40 dp below the confirm-password element and 16 dp above the parent's bottom
 * edge, centered horizontally.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class BelowConfirmPasswordConstraints(private val confirmPasswordRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(confirmPasswordRef.bottom, 40.dp)
        // With both vertical anchors set, the layout resolves placement between them.
        scope.bottom.linkTo(scope.parent.bottom, 16.dp)
        scope.centerHorizontallyTo(scope.parent)
    }
}
