/*
 * Raised when the user declines; the message defaults to a fixed denial text.
 */
package com.priveren.keyrisdk.exception

data class DenialException(
    override val message: String? = "Denied by user"
): KeyriSdkException(message)
