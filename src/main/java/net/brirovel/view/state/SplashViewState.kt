/*
 * Splash outcomes: still loading, authenticated, unauthenticated, or failed with a message and an
 * optional title.
 */
package net.brirovel.view.state

sealed class SplashViewState {

    class Loading : SplashViewState()

    class Authenticated : SplashViewState()

    class Unauthenticated : SplashViewState()

    class Failed(val message: String, val title: String? = null) : SplashViewState()
}
