package net.brirovel.view.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

import net.brirovel.utils.hdp

// Places the bottom directly above the server button, horizontally centered on the parent.
internal class ServerButtonBelowConstraint(
    private val serverButtonRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // 0.hdp leaves no gap above the server button. serverButtonRef must come from the
            // same ConstraintLayout.
            bottom.linkTo(serverButtonRef.top, margin = 0.hdp)
            centerHorizontallyTo(parent)
        }
    }
}
