/*
 * Builds Retrofit clients for ApplicationApi, each wired to a fresh OkHttpClient with one-minute
 * timeouts, an interceptor that adds auth and client headers, and header-only logging. The public
 * overloads differ only in the token they use: none, one passed in, or the one read from
 * ProfileSession for the given context. Each call constructs a new client and Retrofit instance,
 * so a token change takes effect only for services created afterwards.
 */
package com.cydano.sovannphumi.userapp.network

import android.content.Context

import com.cydano.sovannphumi.userapp.session.ProfileSession

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApplicationApiProvider {

    private var appProvider: ApplicationApiProvider? = null
    /**
     * The base URL comes from the JVM system property when it is set, and from the built-in
     * default otherwise; it is read once, when the object initializes.
     */
    private var BASE_API = System.getProperty("sovannphumi.api.url", "https://rides-api.example/")

    fun createApiService(): ApplicationApi {
        return getInstance().createApiService(BASE_API, null, ApplicationApi::class.java)
    }

    fun createApiService(accessToken: String): ApplicationApi {
        return getInstance().createApiService(BASE_API, accessToken, ApplicationApi::class.java)
    }

    fun createApiService(context: Context): ApplicationApi {
        val token = ProfileSession(context).accessToken
        return getInstance().createApiService(BASE_API, token, ApplicationApi::class.java)
    }

    private fun getInstance(): ApplicationApiProvider {
        return appProvider ?: this
    }

    private fun <T> createApiService(baseUrl: String, accessToken: String?, service: Class<T>): T {
        val okHttpBuilder = OkHttpClient.Builder()
        okHttpBuilder.connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
        // Added before the logging interceptor, so the logged request already carries the added
        // headers, with Authorization redacted below.
        okHttpBuilder.addInterceptor(AddBearerAuthInterceptor(accessToken))
        val loggingInterceptor = HttpLoggingInterceptor()
        // Headers only: request bodies carry passwords and reset tokens
        loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
        // Keep the bearer token out of the HTTP log
        loggingInterceptor.redactHeader("Authorization")
        okHttpBuilder.addInterceptor(loggingInterceptor)
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        return retrofit.create<T>(service)
    }

    private class AddBearerAuthInterceptor(val token: String?) : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            // With a null token no Authorization header is sent and the request goes
            // unauthenticated; addHeader appends to any existing values rather than replacing
            // them.
            if (token != null) {
                builder.addHeader("Authorization", "Bearer $token")
            }
            builder.addHeader("client-type","1")
            return chain.proceed(builder.build())
        }
    }

}
