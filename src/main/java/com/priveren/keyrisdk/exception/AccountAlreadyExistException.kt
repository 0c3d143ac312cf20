/*
 * Signals that publicUserId already has an account; the default message embeds that id.
 */
package com.priveren.keyrisdk.exception

data class AccountAlreadyExistException(
    val publicUserId: String,
    override val message: String? = "$publicUserId already exists"
): KeyriSdkException(message)
