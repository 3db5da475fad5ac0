/*
 * Shared constraint for the brand image: 16dp below the layout's top and centred horizontally. It
 * is an object because it captures no references.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

object ConstrainToParentTop: (ConstrainScope) -> Unit {
    override fun invoke(constrain: ConstrainScope) {
        constrain.top.linkTo(constrain.parent.top, margin = 16.dp)
        constrain.centerHorizontallyTo(constrain.parent)
    }
}
