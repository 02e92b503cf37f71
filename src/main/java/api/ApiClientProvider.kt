package api

import app.constants.AppConstants
import common.AppConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the ApiService. Requests are made on AppConstants.discoveryUrl and sent to the base URL in
 * use (AppConstants.baseUrl) when one is set, so a client built before the base URL is known still
 * reaches it.
 */
class ApiClientProvider {

    fun buildClient(): ApiService = Retrofit.Builder()
        .baseUrl(AppConstants.discoveryUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .client(OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                val base = AppConstants.baseUrl.takeIf { it.startsWith("http") } ?: AppConstants.discoveryUrl
                chain.proceed(request.newBuilder().url(request.url.toString().replaceFirst(AppConstants.discoveryUrl, base)).build())
            }
            .addInterceptor(HttpLoggingInterceptor().apply { level = if (AppConfig.debugMode) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE })
            .build())
        .build()
        .create(ApiService::class.java)

    companion object {
        fun get() = ApiClientProvider().buildClient()
    }
}
