/*
 * Supplies an exit transition object that can be used wherever an exit lambda over back stack
 * entries is expected; it mirrors the fade-in object.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

// Zero-length fade, so destinations switch without a visible animation.
internal object AppNavigationFadeOut : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        // With a duration of 0, the outgoing content reaches alpha 0f immediately.
        return fadeOut(animationSpec = tween(0), targetAlpha = 0f)
    }
}
