package net.brirovel.view.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

import net.brirovel.utils.getHdp

// Places the bottom directly above the server button, horizontally centered on the parent.
internal class ServerButtonBelowConstraint(
    private val serverButtonRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // getHdp(0) leaves no gap above the server button. serverButtonRef must come from the
            // same ConstraintLayout.
            bottom.linkTo(serverButtonRef.top, margin = getHdp(0))
            centerHorizontallyTo(parent)
        }
    }
}
