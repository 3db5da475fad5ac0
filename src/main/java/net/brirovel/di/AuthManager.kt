package net.brirovel.di

import android.content.Context
import net.brirovel.BuildConfig
import net.brirovel.model.AuthCredential

/**
 * Kept in SharedPreferences because its readers are synchronous: AuthInterceptor on OkHttp's
 * thread and AppContainerImpl's lazy initializer. PreferencesManager.logout does not touch it.
 */
class AuthManager(context: Context) {
    private val prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    /**
     * The API domain last found live, kept across starts. With nothing stored it is the first
     * built-in base URL, so the services can always be built.
     */
    var domainString: String
        get() = prefs.getString(DOMAIN_KEY, null) ?: BuildConfig.API_BASE_URLS.first()
        set(value) = prefs.edit().putString(DOMAIN_KEY, value).apply()

    fun getAccessToken(): String? = prefs.getString(ACCESS_TOKEN_KEY, null)

    fun getAuthCredential(): AuthCredential? {
        val accessToken = prefs.getString(ACCESS_TOKEN_KEY, null) ?: return null
        val refreshToken = prefs.getString(REFRESH_TOKEN_KEY, null) ?: return null
        return AuthCredential(accessToken, refreshToken)
    }

    fun isUserLoggedIn(): Boolean = getAuthCredential()?.isValid() ?: false

    fun saveAuthCredential(auth: AuthCredential) {
        prefs.edit()
            .putString(ACCESS_TOKEN_KEY, auth.accessToken)
            .putString(REFRESH_TOKEN_KEY, auth.refreshToken)
            .apply()
    }

    fun clearAuthCredential() {
        prefs.edit().remove(ACCESS_TOKEN_KEY).remove(REFRESH_TOKEN_KEY).apply()
    }

    companion object {
        const val DOMAIN_KEY = "domain"
        const val ACCESS_TOKEN_KEY = "access_token"
        const val REFRESH_TOKEN_KEY = "refresh_token"
    }
}
