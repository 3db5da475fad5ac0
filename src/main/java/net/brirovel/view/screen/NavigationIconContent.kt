/*
 * Supplies navigation-icon content: an arrow-back icon button, labelled "Back" for accessibility,
 * that pops the navigation controller's back stack when clicked.
 */
package net.brirovel.view.screen

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/**
 * Returns the lambda that backButton builds without calling it, so the caller decides where the
 * icon is composed.
 */
@Composable
internal fun NavigationIconContent(navController: NavHostController): @Composable () -> Unit = backButton(navController)

// Back button that pops the language list off the navigation stack.
@Composable
private fun backButton(navController: NavHostController): @Composable () -> Unit = { androidx.compose.material.IconButton(onClick = { navController.popBackStack() }, content = { Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back") }) }
