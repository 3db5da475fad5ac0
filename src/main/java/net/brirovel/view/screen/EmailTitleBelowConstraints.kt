/*
 * Centers a composable horizontally in its parent and places it 8dp below the element referenced
 * by emailTitleRef.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class EmailTitleBelowConstraints(
    private val emailTitleRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            top.linkTo(emailTitleRef.bottom, margin = 8.dp)
            // Start and end both link to the parent, so the reference affects only vertical
            // placement.
            centerHorizontallyTo(parent)
        }
    }
}
