/*
 * Sealed root of the SDK errors, so a `when` over its subclasses can be exhaustive.
 */
package com.priveren.keyrisdk.exception

sealed class KeyriSdkException(override val message: String?): java.lang.Exception(message)
