/*
 * Finishes a session that Gson builds from the server's JSON, by either confirming or denying it.
 * Both paths go through one routine. It wraps the payload and the device id in JSON and encrypts
 * that for the browser's public key using a CryptoService keyed by appKey. It then posts the
 * ciphertext with salt, hash and the user's key to approveSession. Telemetry marks each step, and
 * errors come back as a failed Result rather than being thrown.
 */
package com.priveren.keyrisdk.entity.session

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.priveren.keyrisdk.exception.AuthorizationException
import com.priveren.keyrisdk.exception.RiskException
import com.priveren.keyrisdk.services.CryptoService
import com.priveren.keyrisdk.telemetry.TelemetryCodes.KEY_EXCHANGE_SUCCEEDED
import com.priveren.keyrisdk.telemetry.TelemetryCodes.PAYLOAD_ENCRYPTED
import com.priveren.keyrisdk.telemetry.TelemetryCodes.POST_RESPONSE_RECEIVED
import com.priveren.keyrisdk.telemetry.TelemetryCodes.POST_SENT
import com.priveren.keyrisdk.telemetry.TelemetryManager
import com.priveren.keyrisdk.utils.execute
import com.priveren.keyrisdk.utils.getAndroidId
import com.priveren.keyrisdk.utils.getApiService
import org.json.JSONObject
import request.ApproveSessionRequest
import request.EncryptedPayload
import request.UserKeyData

internal data class Session(
    @SerializedName("widgetOrigin")
    val widgetOrigin: String,
    @SerializedName("sessionId")
    val sessionId: String,
    @SerializedName("widgetUserAgent")
    val widgetUserAgent: WidgetUserAgent?,
    @SerializedName("userParameters")
    val userParameters: UserParameters?,
    @SerializedName("iPAddressMobile")
    val iPAddressMobile: String,
    @SerializedName("iPAddressWidget")
    val iPAddressWidget: String,
    @SerializedName("riskAnalytics")
    val riskAnalytics: RiskAnalytics?,
    @SerializedName("publicUserId")
    var publicUserId: String,
    @SerializedName("mobileTemplateResponse")
    val mobileTemplateResponse: MobileTemplateResponse?,
    private val message: String?,
    private val appKey: String,
    private val browserPublicKey: String,
    private val salt: String,
    private val hash: String,
    private val publicApiKey: String?,
) {

    /**
     * Denying sends the same request as confirming, and trustNewBrowser stays false.
     */
    suspend fun deny(payload: String, context: Context): Result<Unit> = finishSession(payload, false, context)

    suspend fun confirm(
        payload: String,
        context: Context,
        trustNewBrowser: Boolean = false
    ): Result<Unit> = finishSession(payload, true, context, trustNewBrowser)

    /**
     * Every outcome, whether risk denial, crypto error, network error or server rejection, ends as
     * a Result. The telemetry session id is cleared on every path that returns.
     */
    private suspend fun finishSession(
        payload: String,
        isConfirmed: Boolean,
        context: Context,
        trustNewBrowser: Boolean = false
    ): Result<Unit> {
        val result = try {
            // This check runs before any encryption or network call, so a risky session never
            // reaches the server. The message property becomes the exception text.
            if (riskAnalytics?.isDeny() == true) {
                throw RiskException(this.message)
            }

            val data = JSONObject()
            data.put("payload", payload)
            data.put("deviceId", context.getAndroidId())
            val dataJson = data.toString()

            // Payload encryption
            val cryptoService = CryptoService(context, appKey)
            val encryptedData = cryptoService.encrypt(browserPublicKey, dataJson)

            TelemetryManager.sendEvent(context.packageName, PAYLOAD_ENCRYPTED)

            // The request's denial flag is !isConfirmed, so confirm sends false and deny sends
            // true. The same user key fills both key slots of UserKeyData.
            val userKey = cryptoService.getUserKey(this.publicUserId)

            //Send request
            val requestData = ApproveSessionRequest(
                this.salt,
                this.hash,
                !isConfirmed,
                trustNewBrowser,
                "",
                UserKeyData(this.publicUserId, userKey, userKey),
                EncryptedPayload(
                    encryptedData.publicKey,
                    encryptedData.cipherText,
                    encryptedData.salt,
                    encryptedData.iv,
                ),
            )
            TelemetryManager.sendEvent(context.packageName, POST_SENT)

            val response = execute(context) {
                getApiService().approveSession(sessionId, requestData)
            }
            TelemetryManager.sendEvent(context.packageName, POST_RESPONSE_RECEIVED)

            if (response.isSuccess) {
                TelemetryManager.sendEvent(context.packageName, KEY_EXCHANGE_SUCCEEDED)
                Result.success(Unit)
            } else {
                // If a failed response carries no exception, an AuthorizationException is reported
                // and returned instead.
                val error = response.exceptionOrNull() ?: AuthorizationException()
                TelemetryManager.sendError(context.packageName, error)
                Result.failure(error)
            }
        } catch (error: Exception) {
            // Exceptions thrown above, including RiskException, are reported here and returned
            // instead of propagating.
            TelemetryManager.sendError(context.packageName, error)
            Result.failure(error)
        }
        // This runs after the try/catch has produced a value, so it runs on success and on failure
        // alike.
        TelemetryManager.setSessionId(null)
        return result
    }

}
