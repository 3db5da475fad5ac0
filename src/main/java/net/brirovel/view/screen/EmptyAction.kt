package net.brirovel.view.screen

// Click handler that does nothing.
internal val EmptyAction: () -> Unit = {}
