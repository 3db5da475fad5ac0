/*
 * Places an element 30 dp below the bottom edge of buttonSignupRef.
 */
package net.brirovel.view.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class SignupButtonConstraints(
    private val buttonSignupRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(buttonSignupRef.bottom, 30.dp)
            // Centring links both horizontal edges to the parent, so the element stays in the
            // middle whatever its width.
            centerHorizontallyTo(parent)
        }
    }
}
