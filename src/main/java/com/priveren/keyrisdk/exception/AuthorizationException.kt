/*
 * Reports an authorization failure; callers may pass their own message in place of the default.
 */
package com.priveren.keyrisdk.exception

data class AuthorizationException(
    override val message: String? = "Unable to authorize"
): KeyriSdkException(message)
