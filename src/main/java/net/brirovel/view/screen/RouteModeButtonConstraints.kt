/*
 * Constraint block that places an element above the route mode button reference and centres it
 * across the parent.
 */
package net.brirovel.view.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import net.brirovel.utils.hdp

class RouteModeButtonConstraints(private val routeModeButton: ConstrainedLayoutReference) : Function1<ConstrainScope, Unit> {
    override fun invoke(elem: ConstrainScope) {
        // Links to the reference's top rather than its bottom, so the element sits 12.hdp above
        // it.
        elem.bottom.linkTo(this.routeModeButton.top, 12.hdp)
        elem.centerHorizontallyTo(elem.parent)
    }
}
