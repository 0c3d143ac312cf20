/*
 * Result of registering: the new account's id and its type.
 */
package com.priveren.keyrisdk.entity.register

data class RegisterObject(
    val appId: String,
    val type: String
)
