/*
 * Shows a web page inside Compose by wrapping an Android WebView that fills its parent, runs
 * JavaScript and loads the given URL.
 */
package net.brirovel.view.screen

import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController

@Composable
fun WebViewScreen(navController: NavHostController, urlToRender: String) {
    AndroidView(factory = { context ->
        WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // A plain WebViewClient keeps followed links loading inside this view rather than
            // opening an outside browser.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            loadUrl(urlToRender)
        }

    }, update = {
        it.loadUrl(urlToRender)
    })
}
