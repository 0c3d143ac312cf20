/*
 * Builds and caches the Retrofit client for the Keyri API and turns each call's Response into a
 * Result. getApiService reads apiBaseUrl on every call and rebuilds the client only when the URL
 * has changed. execute checks connectivity first, then maps status codes and IOExceptions onto the
 * SDK's exceptions.
 */
package com.priveren.keyrisdk.utils

import android.content.Context
import android.net.ConnectivityManager
import checksum.ChecksumCheckRequest
import com.priveren.keyrisdk.entity.session.SessionResponse
import com.priveren.keyrisdk.exception.AuthorizationException
import com.priveren.keyrisdk.exception.KeyriApiException
import com.priveren.keyrisdk.exception.NetworkException
import com.priveren.keyrisdk.telemetry.TelemetryRequest
import request.ApproveSessionRequest
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.io.IOException

/**
 * Where the Keyri API is reached; an app or a test may point it elsewhere.
 */
var apiBaseUrl = "http://localhost:8080/"

/**
 * Each method is a suspend Retrofit call that returns the raw Response, so execute, not Retrofit,
 * decides what a non-2xx status means.
 */
internal interface ApiService {
    @GET("session")
    suspend fun getSession(
        @Query("nonce") nonce: String,
        @Query("deviceId") deviceId: String?,
        @Query("eventName") eventName: String,
        @Query("appKey") appKey: String
    ): Response<SessionResponse>

    @POST("session/{sessionId}")
    suspend fun approveSession(@Path("sessionId") sessionId: String, @Body request: ApproveSessionRequest): Response<Unit>

    @POST("checksums")
    suspend fun checkChecksums(@Header("sdkKey") sdkKey: String, @Body request: ChecksumCheckRequest): Response<Unit>

    @POST("telemetry")
    suspend fun sendEvent(@Body request: TelemetryRequest): Response<Unit>
}

// One client per base URL, so its connections and threads are shared by all calls.
private var apiService: Pair<String, ApiService>? = null

internal fun getApiService(): ApiService {
    // Read once, so the cache check and the builder see the same URL even if apiBaseUrl changes in
    // between.
    val baseUrl = apiBaseUrl
    // For example, pointing apiBaseUrl at a new test server's URL fails this check and builds a
    // new client.
    apiService?.takeIf { it.first == baseUrl }?.let { return it.second }
    val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
    apiService = baseUrl to service
    return service
}

/**
 * Runs one API call: no network or an IOException gives NetworkException, 401/403
 * AuthorizationException, any other error KeyriApiException with the server's message.
 */
internal suspend fun <T> execute(context: Context, call: suspend () -> Response<T>): Result<T> {
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION")
    if (connectivity.activeNetworkInfo?.isConnected != true) return Result.failure(NetworkException())
    return try {
        val response = call()
        when {
            response.isSuccessful -> Result.success(response.body()!!)
            // Only 401 and 403 become AuthorizationException; any other failing status whose body
            // reads Session not found becomes KeyriApiException("Session not found").
            response.code() == 401 || response.code() == 403 -> Result.failure(AuthorizationException())
            else -> Result.failure(KeyriApiException(response.errorBody()?.string() ?: response.message()))
        }
    } catch (e: IOException) {
        Result.failure(NetworkException())
    }
}
