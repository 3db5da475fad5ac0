/*
 * Shared Compose widgets for the login and form screens: white-on-dark text inputs, titled inputs,
 * text and gradient buttons, a grey divider and a small status line. AnycastTextField works in two
 * modes, chosen by whether value is null: a header row or the input itself. None of these widgets
 * holds its own state. The caller owns each TextFieldValue and receives edits through
 * onValueChange. The password flag is a MutableState that the header row only flips, so the caller
 * must turn it into the visualTransformation it passes to the input.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.brirovel.view.screen.common.AppGradientButton
import net.brirovel.view.screen.common.appButtonGradient

/**
 * Sizes shared by the login screen's pieces. ICON_SIZE is in sdp units.
 */
object LoginScreenConstants {
    /**
     * A plain Int with no unit attached, so each use must convert it to a size itself.
     */
    const val ICON_SIZE = 64
    /**
     * Unlike dp, an sp size scales with the user's system font size setting.
     */
    val NORMAL_TEXT_FONT_SIZE = 14.sp
}

/**
 * Without a value this is the title row above a field: icon and text, plus the show/hide toggle of
 * isPasswordVisible when isPasswordIcon is set. With a value it is the input itself, text being
 * its placeholder; isEnabled only brightens the icon once the field holds text.
 */
@Composable
fun AnycastTextField(
    modifier: Modifier = Modifier,
    value: TextFieldValue? = null,
    onValueChange: (TextFieldValue) -> Unit = {},
    visualTransformation: VisualTransformation = VisualTransformation.None,
    text: String,
    isEnabled: Boolean = true,
    freeSpaceAtEnd: Dp = 0.dp,
    imageVector: ImageVector,
    contentDescription: String,
    isPasswordIcon: Boolean,
    isPasswordVisible: MutableState<Boolean>,
    onDoneKeyboardAction: () -> Unit = {},
    onImeActionPerform: (ImeAction, SoftwareKeyboardController?) -> Unit = { _, _ -> }
) {
    // A null value selects the header-row mode, and the return at the end of this branch keeps the
    // input field from also being drawn.
    if (value == null) {
        Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
            Icon(imageVector = imageVector, contentDescription = contentDescription, tint = Color.White)
            Text(text = text, modifier = Modifier.padding(start = 8.dp), color = Color.White)
            if (isPasswordIcon) {
                // The tap writes straight to the caller's MutableState, so every composable that
                // reads the flag recomposes. While the password is visible the icon shows
                // VisibilityOff, the state a tap would switch to.
                IconButton(onClick = { isPasswordVisible.value = !isPasswordVisible.value }) {
                    Icon(
                        imageVector = if (isPasswordVisible.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                        contentDescription = contentDescription,
                        tint = Color.White
                    )
                }
            }
        }
        return
    }
    // Read here because a CompositionLocal can only be read during composition, not inside the
    // keyboard action lambdas, which run later.
    val keyboardController = LocalSoftwareKeyboardController.current
    // The end padding comes after fillMaxWidth, so freeSpaceAtEnd narrows the field from the right
    // within the full width. The icon tint depends only on isEnabled, and the field stays editable
    // when it is false. The IME action is always Done, so the keyboard's action key goes to
    // onDoneKeyboardAction. A password keyboard type does not mask text; masking comes only from
    // visualTransformation.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth().padding(end = freeSpaceAtEnd),
        placeholder = { Text(text = text, color = Color.Gray) },
        leadingIcon = {
            Icon(imageVector = imageVector, contentDescription = contentDescription, tint = if (isEnabled) Color.White else Color.Gray)
        },
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isPasswordIcon) KeyboardType.Password else KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = { onDoneKeyboardAction() },
            onGo = { onImeActionPerform(ImeAction.Go, keyboardController) },
            onNext = { onImeActionPerform(ImeAction.Next, keyboardController) },
            onSearch = { onImeActionPerform(ImeAction.Search, keyboardController) },
            onSend = { onImeActionPerform(ImeAction.Send, keyboardController) }
        ),
        singleLine = true,
        colors = TextFieldDefaults.outlinedTextFieldColors(textColor = Color.White, cursorColor = Color.White)
    )
}

/**
 * A small text row under a field: errorText in the error colour while isFailed, in grey otherwise
 * (the login screen also shows its version label with this).
 */
@Composable
fun AnycastTextFieldError(
    modifier: Modifier = Modifier,
    isFailed: Boolean,
    errorText: String,
    freeSpaceAtEnd: Dp = 0.dp
) {
    // The same error text stays in place and only changes colour with isFailed, so the layout does
    // not shift when a failure appears.
    Text(
        text = errorText,
        modifier = modifier.padding(end = freeSpaceAtEnd),
        color = if (isFailed) MaterialTheme.colors.error else Color.Gray,
        fontSize = 12.sp
    )
}

/**
 * A white text button. The caller's modifier comes first and endSpace is appended after it, so the
 * space lies outside the button's touch area.
 */
@Composable
fun AnycastTextButton(
    modifier: Modifier = Modifier,
    fontWeight: FontWeight,
    fontSize: TextUnit,
    text: String,
    onClick: () -> Unit,
    endSpace: Dp = 0.dp,
    textAlign: TextAlign,
    paddingValues: PaddingValues = ButtonDefaults.TextButtonContentPadding,
    enabled: Boolean = true
) {
    TextButton(onClick = onClick, modifier = modifier.padding(end = endSpace), enabled = enabled, contentPadding = paddingValues) {
        // The explicit white overrides the content colour that TextButton dims when enabled is
        // false. A disabled button therefore looks the same and only ignores taps.
        Text(text = text, color = Color.White, fontWeight = fontWeight, fontSize = fontSize, textAlign = textAlign)
    }
}

/**
 * A gradient button that is always enabled. The fixed 48 dp by 12 dp label padding sets its
 * minimum size around the text.
 */
@Composable
fun AnycastButton(
    modifier: Modifier = Modifier,
    label: String,
    onClick: () -> Unit
) {
    AppGradientButton(gradient = appButtonGradient, modifier = modifier, enabled = true, onClick = onClick) {
        Text(text = label, modifier = Modifier.padding(horizontal = 48.dp, vertical = 12.dp), color = Color.White)
    }
}

/**
 * A grey divider of default thickness. Its width and spacing come only from the caller's modifier.
 */
@Composable
fun LowLevelAnycastDivider(modifier: Modifier = Modifier) {
    Divider(modifier = modifier, color = Color.Gray)
}

/**
 * A titled input: title is the title above the field, isRedVisibility marks it as in error.
 */
@Composable
fun AnycastPropertyInputField(
    title: String,
    modifier: Modifier = Modifier,
    textFieldValue: TextFieldValue,
    isRedVisibility: Boolean,
    placeholderText: String,
    trailingIcon: @Composable () -> Unit,
    imeAction: ImeAction,
    keyboardType: KeyboardType,
    isPasswordMode: Boolean,
    onValueChange: (TextFieldValue) -> Unit
) {
    // The caller's modifier goes on the Column, so width limits set by the caller also bound the
    // field, which fills that width.
    Column(modifier = modifier) {
        Text(text = title, color = Color.White)
        OutlinedTextField(
            value = textFieldValue,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(text = placeholderText, color = Color.Gray) },
            trailingIcon = trailingIcon,
            isError = isRedVisibility,
            visualTransformation = if (isPasswordMode) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
            singleLine = true,
            colors = TextFieldDefaults.outlinedTextFieldColors(textColor = Color.White, cursorColor = Color.White)
        )
    }
}

/**
 * The forgot-password screen's submit button: text on the app's gradient.
 */
@Composable
fun AnycastSubmitButton(onClick: () -> Unit, text: String, modifier: Modifier = Modifier) {
    // Forwards to AnycastButton, so it shares the same always-enabled gradient and label padding.
    AnycastButton(modifier = modifier, label = text, onClick = onClick)
}
