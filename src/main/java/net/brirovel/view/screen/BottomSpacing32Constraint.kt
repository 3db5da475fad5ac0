package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

// 32dp above the parent's bottom, centered horizontally on the parent.
internal object BottomSpacing32Constraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // Uses a fixed 32.dp rather than hdp, unlike the top-spacing constraints.
            bottom.linkTo(parent.bottom, margin = 32.dp)
            centerHorizontallyTo(parent)
        }
    }
}
