/*
 * Signals that publicUserId has no account on this device; the default message embeds the id.
 */
package com.priveren.keyrisdk.exception

data class AccountDoesNotExistException(
    val publicUserId: String,
    override val message: String? = "$publicUserId does not exist on the device"
): KeyriSdkException(message)
