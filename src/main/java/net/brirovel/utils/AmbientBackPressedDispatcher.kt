package net.brirovel.utils

import androidx.activity.OnBackPressedDispatcherOwner
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The activity that handles back presses, provided by MainActivity around its content.
 */
val ambientBackPressedDispatcher = staticCompositionLocalOf<OnBackPressedDispatcherOwner?> { null }
