/*
 * Shared zero-argument callback that does nothing, for places that require a Function0 handler.
 */
package net.brirovel.view.screen

internal object NoOpAction : Function0<Unit> {
    override fun invoke() = Unit
}
