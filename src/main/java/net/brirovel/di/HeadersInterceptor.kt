/*
 * Stamps every request with fixed platform, version, build and bundle headers, plus a locale read
 * from the R.string.locale resource.
 */
package net.brirovel.di

import net.brirovel.App
import net.brirovel.R
import okhttp3.Interceptor
import okhttp3.Response

class HeadersInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // OkHttp's header() replaces any existing value under the same name instead of adding a
        // duplicate.
        return chain.proceed(chain.request().newBuilder()
            .header("AppPlatform", "android")
            .header("AppVersion", "1.0")
            .header("AppBuild", "99")
            .header("AppBundle", "net.anycast123.v3")
            .header("AppLocale", App.getString(R.string.locale))
            .build()
        )
    }
}
