/*
 * Reports that publicUserId has no association key; the default message tells callers to run
 * generateAssociationKey() first.
 */
package com.priveren.keyrisdk.exception

data class NoAssociationKeyPresentException(
    val publicUserId: String,
    override val message: String? = "No associationKey present for $publicUserId. Use generateAssociationKey() method first."
):KeyriSdkException(message)
