package net.brirovel.view.screen

import androidx.constraintlayout.compose.ConstrainScope

// Pins the bottom to the parent's bottom and centers horizontally on the parent.
internal object BottomSpacing0Constraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // With no margin, the element sits flush with the parent's bottom edge.
            bottom.linkTo(parent.bottom)
            centerHorizontallyTo(parent)
        }
    }
}
