/*
 * Hosts the Compose UI and keeps it in step with the app's settings and VPN permission results.
 * onCreate takes the preference, app and VPN managers from App.container and binds the VPN manager
 * into the app manager. It then sets the content and starts the theme and locale collectors before
 * calling vpnManager.init(this). Each locale emission resets the default locale and calls
 * setContent again. onDestroy unbinds the VPN manager and then deinits it.
 */
package net.brirovel.view

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.lifecycleScope
import com.google.accompanist.systemuicontroller.SystemUiController
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import net.brirovel.App
import net.brirovel.AppContainer
import net.brirovel.data.AppManager
import net.brirovel.preferences.PreferencesManager
import net.brirovel.theme.AnycastTheme
import net.brirovel.utils.ambientBackPressedDispatcher
import net.brirovel.view.screen.MainScreen
import net.brirovel.vpn.MyVpnManager
import java.util.Locale

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code that onActivityResult matches to tell the VPN service request apart from
         * other results.
         */
        const val START_VPNSERVICE_REQUEST_CODE = 1

        /**
         * Taken once, when the first activity is created, before observeUiLocale changes the
         * default, and used again when the stored locale is null.
         */
        val defaultLocale: Locale = Locale.getDefault()
    }

    lateinit var preferencesManager: PreferencesManager
    lateinit var appManager: AppManager
    lateinit var vpnManager: MyVpnManager

    /**
     * Captured when this instance is created; each locale emission replaces it with either the
     * emitted locale or defaultLocale.
     */
    var currentLocale = Locale.getDefault()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as App).container
        preferencesManager = container.preferencesManager
        appManager = container.appManager
        vpnManager = container.vpnManager
        // Bound before the content and collectors start, and undone in onDestroy before
        // vpnManager.deinit().
        appManager.bindVpnManager(vpnManager)
        buildContent()
        observeUiTheme()
        observeUiLocale()
        vpnManager.init(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any code other than 1 is passed to super unchanged.
        when (requestCode) {
            START_VPNSERVICE_REQUEST_CODE -> {
                if (resultCode == RESULT_OK) {
                    vpnManager.startVpnService()
                } else {
                    // A result other than RESULT_OK, such as a cancelled dialog, cancels the
                    // service through the app manager inside lifecycleScope, which is cancelled
                    // when the activity is destroyed.
                    lifecycleScope.launch {
                        appManager.cancelVpnService()
                    }
                }
            }
            else ->
                super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        appManager.unbindVpnManager()
        vpnManager.deinit()
    }

    /**
     * Changes both the JVM default and this activity's Resources configuration in place without
     * recreating the activity, so observeUiLocale must rebuild the content afterwards.
     */
    fun setLocale(locale: Locale) {
        Locale.setDefault(locale)
        val config = resources.configuration
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Called once from onCreate and again for every locale emission; each setContent call replaces
     * the whole composition and provides this activity as the back-press dispatcher.
     */
    fun buildContent() {
        setContent {
            val appContainer = (application as App).container
            val systemUiController = rememberSystemUiController()
            CompositionLocalProvider(ambientBackPressedDispatcher provides this) {
                AppMain(
                    container = appContainer,
                    systemUiController = systemUiController,
                )
            }
        }
    }

    @Composable
    fun AppMain(
        container: AppContainer,
        systemUiController: SystemUiController?,
    ) {
        // Passing true to AnycastTheme together with light system-bar icons keeps the bars in the
        // dark scheme, tinted to the theme's surface color.
        AnycastTheme(true) {
            val surfaceColor = MaterialTheme.colors.surface
            systemUiController?.setSystemBarsColor(
                surfaceColor,
                darkIcons = false,
            )
            MainScreen(
                appContainer = container,
                systemUiController = systemUiController!!,
            )
        }
    }

    private fun observeUiTheme() {
        // launchWhenStarted suspends collection while the activity is stopped; true maps to
        // MODE_NIGHT_YES and false to MODE_NIGHT_NO, applied through AppCompat's process-wide
        // default.
        lifecycleScope.launchWhenStarted {
            preferencesManager.uiModeFlow.collect { modeNight ->
                val pkgNightMode = when (modeNight) {
                    true -> AppCompatDelegate.MODE_NIGHT_YES
                    false -> AppCompatDelegate.MODE_NIGHT_NO
                }
                AppCompatDelegate.setDefaultNightMode(pkgNightMode)
            }
        }
    }

    private fun observeUiLocale() {
        lifecycleScope.launchWhenStarted {
            appManager.uiLocale.collect { locale ->
                try {
                    // A null locale falls back to the locale the app started with
                    if (locale != null) {
                        currentLocale = locale
                        setLocale(locale)
                    } else {
                        currentLocale = defaultLocale
                        setLocale(defaultLocale)
                    }
                    buildContent()
                } catch (e: Throwable) {
                }
            }
        }
    }
}
