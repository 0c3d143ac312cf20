/*
 * Rejects the user on risk grounds; the message defaults to an excessive-risk denial.
 */
package com.priveren.keyrisdk.exception

data class RiskException(
    override val message: String? = "User Denied. Excessive Risk"
): KeyriSdkException(message)
