/*
 * A no-argument callback that does nothing when invoked.
 */
package net.brirovel.view.screen

internal object ServerListEmptyAction : () -> Unit {
    override fun invoke() {
        return
    }
}
