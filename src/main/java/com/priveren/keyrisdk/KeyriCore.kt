/*
 * Holds the SDK's configuration and active flag. Each access to service checks the flag and builds
 * a new CryptoService over the app's preferences, and shutdown clears the flag and cancels pending
 * telemetry sends.
 */
package com.priveren.keyrisdk

import android.content.Context
import com.priveren.keyrisdk.services.CryptoService
import com.priveren.keyrisdk.telemetry.TelemetryManager
import kotlinx.coroutines.cancelChildren

/**
 * The SDK's state, filled by Keyri.initialize. Until then, and after a failed checksum check,
 * service refuses every call with IllegalStateException.
 */
open class KeyriCore {
    internal lateinit var context: Context
    internal lateinit var appKey: String
    internal var publicApiKey: String? = null
    internal lateinit var sdkKey: String
    internal var isActive = false

    internal val service: CryptoService
        get() {
            check(isActive) { "Keyri SDK is not active" }
            return CryptoService(context, appKey)
        }

    internal fun shutdown() {
        isActive = false
        // Only the scope's children are cancelled, so the scope itself stays usable for later
        // sends.
        TelemetryManager.scope.coroutineContext.cancelChildren()
    }
}
