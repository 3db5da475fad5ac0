/*
 * Runs the side effect of a navigation menu item by opening the URL picked by its action string
 * through the given UriHandler.
 */
package net.brirovel.view.screen

import androidx.compose.ui.platform.UriHandler
import net.brirovel.AppContainer
import net.brirovel.data.DataResult

internal suspend fun runMenuItemAction(
    item: NavigationItem,
    appContainer: AppContainer,
    uriHandler: UriHandler
) {
    // Items with a null action return here without opening anything.
    val action = item.action ?: return

    // Action strings other than these three fall through and do nothing.
    when (action) {
        "faq" -> {
            uriHandler.openUri(appContainer.appManager.generateFAQUrl())
        }

        "client_portal" -> {
            // Only a DataResult.Success opens its URL; any other result is dropped silently.
            when (val result = appContainer.appManager.generateClientPortalUrl()) {
                is DataResult.Success -> uriHandler.openUri(result.data)
                else -> Unit
            }
        }

        "affiliate" -> {
            when (val result = appContainer.appManager.generateAffiliateUrl()) {
                is DataResult.Success -> uriHandler.openUri(result.data)
                else -> Unit
            }
        }
    }
}
