package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

class HeaderConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
        // Pins to the parent's top-start corner, 48 dp below the top edge.
        constrainAs.top.linkTo(constrainAs.parent.top, 48.dp)
    }
}
