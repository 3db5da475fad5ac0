package net.brirovel.view.screen

import androidx.constraintlayout.compose.ConstrainScope

// Pins the top to the parent's top and centers horizontally on the parent.
internal object TopCenterConstraint : (ConstrainScope) -> Unit {
    /**
     * Holds no state, so this single instance serves every composable that uses it.
     */
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(parent.top)
            centerHorizontallyTo(parent)
        }
    }
}
