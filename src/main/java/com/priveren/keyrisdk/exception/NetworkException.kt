/*
 * Reports missing connectivity; the default message says there is no internet connection.
 */
package com.priveren.keyrisdk.exception

data class NetworkException(
    override val message: String? = "No internet connection"
): KeyriSdkException(message)
