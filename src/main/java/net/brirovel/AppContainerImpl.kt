/*
 * Builds each app-wide service lazily on first access from the application context, all sharing
 * one NetworkModule. Reading appManager first also creates authManager and preferencesManager, and
 * both API services get the domain read at that moment.
 */
package net.brirovel

import android.content.Context
import net.brirovel.data.AppManager
import net.brirovel.di.AuthInterceptor
import net.brirovel.di.AuthManager
import net.brirovel.di.HeadersInterceptor
import net.brirovel.di.NetworkModule
import net.brirovel.preferences.PreferencesManager
import net.brirovel.vpn.MyVpnManager

class AppContainerImpl(private val applicationContext: Context) : AppContainer {
    private var networkModule = NetworkModule()

    override val authManager: AuthManager by lazy {
        AuthManager(applicationContext)
    }
    override val preferencesManager: PreferencesManager by lazy {
        PreferencesManager(applicationContext)
    }

    override val appManager: AppManager by lazy {
        // The same interceptor instances go to both services and to AppManager.
        val authInterceptor = AuthInterceptor(authManager)
        val headersInterceptor = HeadersInterceptor()
        val domain = authManager.domainString
        println ("Current domain is:" + domain)
        // The auth service gets only the headers interceptor, while the main service also gets the
        // auth interceptor; a null domain becomes the text "null" here rather than throwing.
        val apiAuthService = networkModule.provideApiAuthService(headersInterceptor, domain.toString())
        val apiService = networkModule.provideApiService(authInterceptor, headersInterceptor, domain.toString())

        val packageInfo = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
        val versionName = packageInfo.versionName
        val versionCode = packageInfo.versionCode
        // For versionName 1.2 and versionCode 15 this gives v1.2b15.
        val version = "v" + versionName + "b" + versionCode

        AppManager(
            apiAuthService, apiService,
            authManager, preferencesManager,version,
            networkModule, headersInterceptor, authInterceptor
        )

    }

    override val vpnManager: MyVpnManager by lazy {
        MyVpnManager()
    }


}
