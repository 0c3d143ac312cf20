/*
 * Fetches a nonce, using the anonymous user for an empty id.
 */
package com.priveren.keyrisdk

suspend fun Keyri.getNonce(userId: String): String {
    val name = if (userId.isEmpty()) {
        "ANON"
    } else {
        userId
    }
    return service.getNonce(name)
}
