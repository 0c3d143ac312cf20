package com.priveren.keyrisdk

/**
 * Removes the key stored for the user. The anonymous user's key can't be removed.
 *
 * @param userId - user identifier of key which should be removed
 */
suspend fun Keyri.KeyRemover(userId: String) {
    val name = if (userId.isEmpty()) {
        "ANON"
    } else {
        userId
    }
    // Empty ids map to ANON too, so both throw IllegalStateException here.
    check(name != "ANON") { "Can't remove key for ANON" }
    service.removeKey(name)
}
