/*
 * Supplies an enter transition object that can be used wherever an enter lambda over back stack
 * entries is expected.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.navigation.NavBackStackEntry

// Zero-length fade, so destinations switch without a visible animation.
internal object AppNavigationFadeIn : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        // tween(0) has zero duration, so alpha goes from 0f to full at once.
        return fadeIn(animationSpec = tween(0), initialAlpha = 0f)
    }
}
