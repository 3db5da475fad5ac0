/*
 * Shows the change-password destination: the operator invoke sets an uppercased title, then hands
 * ChangePasswordScreen the app container, controller, view model and current back stack entry.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.AppContainer
import net.brirovel.R
import net.brirovel.view.screen.ChangePasswordScreen
import net.brirovel.view.viewmodel.ChangePasswordViewModel

/**
 * Constructor values are fixed for the life of the instance, so every invocation reuses the same
 * view model and container.
 */
internal class AppNavigationChangePasswordRoute(
    private val setTitle: (title: String) -> Unit,
    private val appContainer: AppContainer,
    private val navController: NavHostController,
    private val changePasswordViewModel: ChangePasswordViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        // The title is set before the screen is drawn, on each composition.
        setTitle(stringResource(R.string.change_password_screen_title).uppercase())

        ChangePasswordScreen(
            appContainer = appContainer,
            navController = navController,
            changePasswordViewModel = changePasswordViewModel,
            backStackEntry = entry,
        )
    }
}
