/*
 * Keeps the current event name and session id in one process-wide object and attaches them to each
 * event. Every event is posted on its own coroutine in an IO scope, and its SupervisorJob keeps
 * one failed send from cancelling the others.
 */
package com.priveren.keyrisdk.telemetry

import com.priveren.keyrisdk.utils.getApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal data class TelemetryRequest(
    val packageName: String,
    val code: String,
    val eventName: String?,
    val sessionId: String?,
)

/**
 * Reports events in the background, with the event name and session id that apply when they
 * happen. A failed send is dropped.
 */
internal object TelemetryManager {
    private var eventName: String? = null
    private var sessionId: String? = null
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun setEventName(name: String?) {
        eventName = name
    }

    fun setSessionId(id: String?) {
        sessionId = id
    }

    fun sendEvent(packageName: String, code: TelemetryCodes) = send(packageName, code.codeName)

    fun sendError(packageName: String, error: Throwable) = send(packageName, error.message ?: error.toString())

    private fun send(packageName: String, code: String) {
        // Built before launching, so a later setEventName or setSessionId cannot change an event
        // that is already queued.
        val request = TelemetryRequest(packageName, code, eventName, sessionId)
        scope.launch {
            runCatching { getApiService().sendEvent(request) }
        }
    }
}
