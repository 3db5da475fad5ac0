/*
 * Constraint block that places an element above the server button reference and centres it
 * horizontally.
 */
package net.brirovel.view.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import net.brirovel.utils.hdp

class ServerButtonConstraints(private val serverButton: ConstrainedLayoutReference) : Function1<ConstrainScope, Unit> {
    override fun invoke(elem: ConstrainScope) {
        // The gap here is 20.hdp, wider than the 12.hdp used by the two mode button constraint
        // blocks.
        elem.bottom.linkTo(this.serverButton.top, 20.hdp)
        elem.centerHorizontallyTo(elem.parent)
    }
}
