/*
 * Builds lazy-list content that shows one ItemRow for each language item in the view model.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.navigation.NavHostController
import net.brirovel.view.viewmodel.LanguageListViewModel

/**
 * Tapping a row stores that language as the selection before popping the back stack; a null key
 * leaves rows keyed by their position.
 */
internal fun LanguageItemsContent(viewModel: LanguageListViewModel, navController: NavHostController): Function1<LazyListScope, Unit> = {
    val languageItems = viewModel.items
    it.items(count = languageItems.size, key = null) { index -> val item = languageItems[index]; ItemRow(item, { viewModel.selectLanguage(item); navController.popBackStack() }) }
}
