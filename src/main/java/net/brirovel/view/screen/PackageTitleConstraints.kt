package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class PackageTitleConstraints(
    private val packageTitleRef: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainAs: ConstrainScope) {
        // Anchored to the reference's top edge, not its bottom, so the 44dp gap is measured from
        // where that element starts.
        constrainAs.top.linkTo(
            anchor = packageTitleRef.top,
            margin = 44.dp
        )

        constrainAs.start.linkTo(
            anchor = constrainAs.parent.start,
            margin = 24.dp
        )

        // With both start and end linked, the element sits between the two 24dp insets.
        constrainAs.end.linkTo(
            anchor = constrainAs.parent.end,
            margin = 24.dp
        )
    }
}
