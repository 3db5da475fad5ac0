/*
 * Constraint block that stacks an element above the given reference and centres it horizontally in
 * the parent.
 */
package net.brirovel.view.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import net.brirovel.utils.hdp

class DnsModeButtonConstraints(private val dnsButton: ConstrainedLayoutReference) : Function1<ConstrainScope, Unit> {
    override fun invoke(elem: ConstrainScope) {
        // The 12.hdp margin sets the gap between this element's bottom and the reference's top.
        elem.bottom.linkTo(this.dnsButton.top, 12.hdp)
        elem.centerHorizontallyTo(elem.parent)
    }
}
