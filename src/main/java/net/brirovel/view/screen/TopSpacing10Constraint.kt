package net.brirovel.view.screen

import androidx.constraintlayout.compose.ConstrainScope

import net.brirovel.utils.hdp

// 10 hdp below the parent's top, centered horizontally on the parent.
internal object TopSpacing10Constraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // The margin comes from 10.hdp, not 10.dp, so it differs from the fixed-dp
            // constraints.
            top.linkTo(parent.top, margin = 10.hdp)
            centerHorizontallyTo(parent)
        }
    }
}
