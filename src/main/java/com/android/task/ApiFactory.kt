/*
 * Builds one Retrofit ApiService per base URL and caches it, with plain-text and Gson converters
 * and RxJava call adapters; the URL comes from a system property when it is set.
 */
package com.android.task

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiFactory {

    /** JVM system property that points the app at another server; CONST.ENDPOINT otherwise. */
    const val ENDPOINT_PROPERTY = "beilin.endpoint"

    private val services = HashMap<String, ApiService>()

    /**
     * The context is never used, so callers may pass null; synchronization keeps concurrent first
     * calls from building two services.
     */
    @Suppress("UNUSED_PARAMETER")
    @Synchronized
    fun getApiService(context: Context?): ApiService {
        // Read on every call: setting the property sends later calls to a new cached service,
        // while the old one stays in the map.
        val baseUrl = System.getProperty(ENDPOINT_PROPERTY) ?: CONST.ENDPOINT
        return services.getOrPut(baseUrl) {
            Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(OkHttpClient.Builder().build())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService::class.java)
        }
    }
}
