/*
 * Sets Material's small and medium shapes to 4dp rounded corners and its large shape to square
 * corners.
 */
package net.brirovel.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

val shapes = Shapes(
    RoundedCornerShape(4.dp),
    RoundedCornerShape(4.dp),
    RoundedCornerShape(0.dp)
)
