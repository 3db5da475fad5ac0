package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class BelowConfirmPasswordConstraints(private val confirmPasswordRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        // Links to both the confirm field above and the parent bottom below, so the element sits
        // between these anchors.
        constrainAs.top.linkTo(confirmPasswordRef.bottom, 40.dp)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom, 16.dp)
        constrainAs.centerHorizontallyTo(constrainAs.parent)
    }
}
