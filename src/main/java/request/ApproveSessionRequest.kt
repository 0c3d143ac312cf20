/*
 * Body posted to approve or deny a session, with key data and the encrypted payload.
 */
package request

internal data class ApproveSessionRequest(
    val salt: String,
    val hash: String,
    val denied: Boolean,
    val trustNewBrowser: Boolean,
    val errorMessage: String,
    val userKeyData: UserKeyData,
    val encryptedPayload: EncryptedPayload,
)
