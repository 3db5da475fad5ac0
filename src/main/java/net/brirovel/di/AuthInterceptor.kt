/*
 * Adds a Bearer Authorization header with AuthManager's current access token to each request; when
 * there is no token, the request goes out unchanged.
 */
package net.brirovel.di

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor(private val authManager: AuthManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder: Request.Builder = chain.request().newBuilder()
        authManager.getAccessToken()?.let { accessToken ->
            builder.header("Authorization", "Bearer $accessToken")
        }
        return chain.proceed(builder.build())
    }
}
