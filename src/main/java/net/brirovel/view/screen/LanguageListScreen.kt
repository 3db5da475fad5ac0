/*
 * Shows the view model's languages as a scrollable list under a top bar with a back icon. The row
 * content and its tap handling come from LanguageItemsContent, which receives the view model and
 * nav controller. ItemRow draws one locale per row.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.util.Locale
import net.brirovel.theme.dividerColor
import net.brirovel.view.viewmodel.LanguageListViewModel

/**
 * The languages of languageListViewModel, one row each; a tap selects it and pops back.
 */
@Composable
fun LanguageListScreen(
    navController: NavHostController,
    languageListViewModel: LanguageListViewModel,
    backStackEntry: NavBackStackEntry
) {
    // The Scaffold's paddingValues is applied to the list so its first row is not hidden under the
    // top bar. The background comes before the padding, so the padded strip is coloured as well.
    Scaffold(
        topBar = {
            TopAppBar(title = {}, navigationIcon = NavigationIconContent(navController), backgroundColor = MaterialTheme.colors.surface)
        },
        content = { paddingValues ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colors.surface)
                    .padding(paddingValues),
                content = LanguageItemsContent(languageListViewModel, navController)
            )
        }
    )
}

/**
 * One language, named in that language itself.
 */
@Composable
fun ItemRow(item: Locale, onClick: () -> Unit) {
    // The clickable covers the whole Column, so the text padding and the divider are part of each
    // row's tap target.
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        // The name is given in the locale's own language, for example Locale("de") shows "Deutsch"
        // whatever the device language is.
        Text(
            text = item.getDisplayName(item),
            modifier = Modifier.padding(16.dp),
            color = Color.White,
            style = MaterialTheme.typography.subtitle1
        )
        // Every row draws its own divider underneath, including the last row.
        Divider(color = dividerColor, thickness = 1.dp)
    }
}
