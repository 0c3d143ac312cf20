/*
 * Generic error for Keyri API failures, with a default message that callers can override.
 */
package com.priveren.keyrisdk.exception

data class KeyriApiException(
    override val message: String? = "Keyri API error"
): KeyriSdkException(message)
