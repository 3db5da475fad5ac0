/*
 * Shows an editor for the bypass domain text held by the view model's appManager and saves it on
 * demand. The screen reads the current value from a StateFlow and copies it once into local text
 * state. The text field edits only that local copy. Pressing the button passes the whole text to
 * editDomain and shows a success toast.
 */
package net.brirovel.view.screen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.R
import net.brirovel.view.screen.common.AppButton
import net.brirovel.view.viewmodel.EditByPassViewModel

/**
 * Neither backStack nor the paddingValues passed by Scaffold are used by the layout below.
 */
@Composable
fun EditByPassScreen(
    navController: NavHostController,
    editBypassViewModel: EditByPassViewModel,
    backStack : NavBackStackEntry

) {
    // collectAsState with no initial value reads a StateFlow, so a value is available on the first
    // composition, and a new emission causes recomposition.
    val state = editBypassViewModel.appManager.bypassDomain.collectAsState()
    // remember has no key, so the text is seeded only on the first composition, and a null value
    // becomes an empty field. Later emissions from bypassDomain do not replace what the user has
    // typed; for example, if the flow goes from null to "a.com" after the screen opens, the field
    // stays empty.
    var text = remember { mutableStateOf(  state.value ?: "") }
    val contentPadding = 16.dp
    // The context is read here because LocalContext can only be read during composition, not
    // inside the onClick lambda where the Toast needs it.
    val context = LocalContext.current
    // The top bar is given zero height, so it takes no visible space; its navigation button pops
    // the back stack and has no icon content.
    Scaffold(
        topBar = {
            TopAppBar(modifier = Modifier.height(0.dp), title = {}, navigationIcon = {
                IconButton(onClick = {
                    navController.popBackStack()
                }) {

                }
            }, actions = {}, backgroundColor = MaterialTheme.colors.surface)
        },
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colors.surface)
                    .padding(contentPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The field is multi-line and shows up to 10 lines at a time, so the text can hold
                // several entries on separate lines.
                TextField(
                    value = text.value, // State bound to TextField
                    onValueChange = { newText ->
                        text.value = newText
                    },
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .height(300.dp)
                        .border(
                            BorderStroke(1.dp, Color.Gray),
                            shape = RoundedCornerShape(4.dp)
                        ),
                    placeholder = { Text("Enter your text here", fontSize = 16.sp) },
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Default
                    ),
                    maxLines = 10,
                    singleLine = false,

                )
                Spacer(modifier = Modifier.height(10.dp))
                // The toast is shown from the click handler straight after editDomain returns, and
                // the screen stays open afterward.
                AppButton(
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .padding(bottom = 24.dp),
                    false,
                    textResId = R.string.dialog_ok,
                    onClick = {
                        editBypassViewModel.editDomain(text.value)
                        Toast.makeText(context,R.string.common_success_dialog_title, Toast.LENGTH_LONG).show()
                    }
                )
            }
        }

    )
}
