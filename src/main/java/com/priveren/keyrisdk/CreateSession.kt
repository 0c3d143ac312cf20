/*
 * Builds a session for a user and event: resolves the user id, fetches a nonce, reports a
 * telemetry event, then requests the session and maps it. The telemetry event name set here stays
 * in place on success and is cleared on failure.
 */
package com.priveren.keyrisdk

import com.priveren.keyrisdk.entity.session.Session
import com.priveren.keyrisdk.telemetry.TelemetryCodes
import com.priveren.keyrisdk.telemetry.TelemetryManager
import com.priveren.keyrisdk.utils.execute
import com.priveren.keyrisdk.utils.getAndroidId
import com.priveren.keyrisdk.utils.getApiService

internal suspend fun Keyri.createSession(userId: String?, eventName: String): Session {
    // A missing or empty user id falls back to the anonymous user
    val name = if (userId.isNullOrEmpty()) "ANON" else userId
    TelemetryManager.setEventName(eventName)
    val deviceId = context.getAndroidId()
    val nonce: String = service.getNonce(name)
    val packageName = context.packageName
    TelemetryManager.sendEvent(packageName, TelemetryCodes.GET_TRIGGERED)
    val result = execute(context) {
        getApiService().getSession(nonce, deviceId, eventName, appKey)
    }.map {
        it.toSession(name, appKey, publicApiKey)
    }
    if (result.isFailure) {
        TelemetryManager.setEventName(null)
    }
    // Rethrows the request's failure to the caller.
    return result.getOrThrow()
}
