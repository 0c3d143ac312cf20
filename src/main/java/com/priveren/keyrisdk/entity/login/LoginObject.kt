/*
 * Result of a login: a challenge, its signature under the user's key, and the account id.
 */
package com.priveren.keyrisdk.entity.login

data class LoginObject(
    val challenge: String,
    val signedChallenge: String,
    val appId: String,
    val type: String
)
