/*
 * Builds Retrofit services that share one Gson converter, and gives each service a freshly built
 * OkHttp client with one-minute read and write timeouts. The caller supplies the interceptors and
 * a domain that becomes the base URL. provideApiService chains the auth and header interceptors,
 * while provideApiAuthService adds only the header interceptor.
 */
package net.brirovel.di

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.text.DateFormat
import java.util.concurrent.TimeUnit
import net.brirovel.BuildConfig
import net.brirovel.data.ApiAuthService
import net.brirovel.data.ApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkModule {

    val API_BASE_URLS: Array<String> = BuildConfig.API_BASE_URLS

    /**
     * Maps camelCase properties to snake_case keys, so errorCode becomes error_code. Dates use the
     * locale's LONG DateFormat style, and pretty printing only changes the layout of the JSON that
     * is sent.
     */
    val gson: Gson = GsonBuilder()
        .setDateFormat(DateFormat.LONG)
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .setPrettyPrinting()
        .create()

    // Shared interceptors for every client; none are added at the moment.
    private fun addCommonInterceptors(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder
    }

    private val baseRetrofitBuilder: Retrofit.Builder = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create(gson))
        .baseUrl(API_BASE_URLS.first())

    private fun getBaseRetrofitBuilder(domain: String?): Retrofit.Builder {
        // A null or empty domain leaves the base URL unset, and Retrofit's build() then throws
        // IllegalStateException because a base URL is required.
        return if (domain == "" || domain == null) {
            Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
        } else {
            Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(domain)
        }
    }

    /**
     * Only read and write time out after one minute; connect keeps OkHttp's default. Each read
     * gives a new builder, so one service's interceptors never reach another's client.
     */
    private val okHttpClientBuilder: OkHttpClient.Builder get() = OkHttpClient.Builder()
        .readTimeout(1, TimeUnit.MINUTES)
        .writeTimeout(1, TimeUnit.MINUTES)

    /**
     * The auth interceptor is added first, so it sees each request before the header interceptor
     * and passes its rebuilt request on through chain.proceed.
     */
    fun provideApiService(authInterceptor: AuthInterceptor, headersInterceptor: HeadersInterceptor, domain: String): ApiService = getBaseRetrofitBuilder(domain)
        .client(
            addCommonInterceptors(okHttpClientBuilder)
                .addInterceptor(authInterceptor)
                .addInterceptor(headersInterceptor)
                .build()
        )
        .build()
        .create(ApiService::class.java)

    fun provideApiAuthService(headersInterceptor: HeadersInterceptor, domain: String): ApiAuthService = getBaseRetrofitBuilder(domain)
        .client(
            addCommonInterceptors(okHttpClientBuilder)
                .addInterceptor(headersInterceptor)
                .build()
        )
        .build()
        .create(ApiAuthService::class.java)
}
