/*
 * Identifies the user and their public key inside a session approval.
 */
package request

internal data class UserKeyData(
    val publicUserId: String,
    val associationKey: String,
    val userKey: String,
)
