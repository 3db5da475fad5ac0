/*
 * Builds a BottomSheetNavigator around a modal bottom sheet state that starts hidden, and keeps it
 * across recompositions. When skipHalfExpanded is true, a coroutine tied to the sheet state
 * watches its transitions and steers any that aim at the half-expanded position, so the sheet only
 * rests hidden or fully expanded.
 */
package net.brirovel.navigation.ext

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.SwipeableDefaults
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import com.google.accompanist.navigation.material.BottomSheetNavigator

@Composable
fun rememberBottomSheetNavigator(
    animationSpec: AnimationSpec<Float> = SwipeableDefaults.AnimationSpec,
    skipHalfExpanded: Boolean = true
): BottomSheetNavigator {
    val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, animationSpec, skipHalfExpanded = skipHalfExpanded)
    if (skipHalfExpanded) {
        // Redirect any move towards the half-expanded state to fully expanded or hidden
        LaunchedEffect(sheetState) {
            // snapshotFlow emits only when this boolean changes, that is, when a transition starts
            // or settles; the collector ignores the emitted value and rereads both states.
            snapshotFlow { sheetState.currentValue != sheetState.targetValue }
                .collect {
                    if (
                        sheetState.currentValue == ModalBottomSheetValue.Hidden && sheetState.targetValue == ModalBottomSheetValue.HalfExpanded
                    ) {
                        // Because the state was created with half-expansion skipped, show()
                        // targets the expanded state, so the sheet opens fully.
                        sheetState.show()
                    } else if (
                        sheetState.currentValue == ModalBottomSheetValue.Expanded && sheetState.targetValue == ModalBottomSheetValue.HalfExpanded
                    ) {
                        sheetState.hide()
                    }
                }
        }
    }

    // Keyed on sheetState, so the same navigator survives recomposition until a different state
    // object is returned.
    return remember(sheetState) { BottomSheetNavigator(sheetState) }
}
