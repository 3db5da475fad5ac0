/*
 * Renders a single-line outlined text input in a column, with an optional white label above it and
 * an optional error message below it. The caller owns the TextFieldValue and gets each edit
 * through onValueChange, so the field shows only the state passed back in. The label and error
 * text are string resource ids, where 0 means none.
 */
package net.brirovel.view.screen.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * placeHolderResourceId and focusRequester have no defaults, so every caller must give a
 * placeholder string and a FocusRequester, which lets code holding it request focus on this field.
 */
@Composable
fun AppTextField(
    value: TextFieldValue,
    modifier: Modifier,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions = KeyboardActions(),
    visualTransformation: VisualTransformation = VisualTransformation.None,
    placeHolderResourceId: Int,
    isError: Boolean,
    onValueChange: (TextFieldValue) -> Unit,
    fieldLabelResourceId: Int = 0,
    enabled: Boolean = true,
    focusRequester: FocusRequester,
    errorText: Int = 0
) {
    // The caller's modifier sizes and places the whole column, while the inner field always fills
    // the column's width at a fixed 52.dp height.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = modifier) {
        // A valid Android resource id is nonzero, so 0 drops the label and its 8.dp spacer
        // together.
        if (fieldLabelResourceId != 0) {
            Text(
                text = stringResource(id = fieldLabelResourceId),
                modifier = Modifier
                    .padding(start = 5.dp),
                color = Color.White
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
        val shape: Shape = RoundedCornerShape(16.dp)
        val textStyle = TextStyle(fontSize = 14.sp)
        // Both border colors are transparent, so the field is set off only by its dark fill;
        // errorBorderColor is not overridden, so while isError is true the default error color
        // still draws an outline.
        val colors = TextFieldDefaults.outlinedTextFieldColors(
            textColor = Color.White,
            backgroundColor = Color(37, 43, 54),
            cursorColor = Color.White,
            focusedBorderColor = Color.Transparent,
            unfocusedBorderColor = Color.Transparent
        )

        // singleLine sends the IME action from keyboardOptions to keyboardActions instead of
        // inserting a newline; the placeholder shows only while the text is empty.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .focusRequester(focusRequester),
            enabled = enabled,
            readOnly = false,
            textStyle = textStyle,
            placeholder = {
                Text(
                    text = stringResource(placeHolderResourceId),
                    color = Color(146, 149, 155),
                    style = TextStyle(fontSize = 14.sp)
                )
            },
            isError = isError,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            shape = shape,
            colors = colors
        )
        // Like the label, 0 means no error text; it shows only while isError is set.
        if (isError && errorText != 0) {
            // Takes its color from MaterialTheme, unlike the fixed colors above, so it follows the
            // app theme.
            Text(
                text = stringResource(id = errorText),
                modifier = Modifier.padding(start = 5.dp),
                color = MaterialTheme.colors.error,
                style = TextStyle(fontSize = 12.sp)
            )
        }
    }
}
