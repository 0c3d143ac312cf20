/*
 * Output of CryptoService.encrypt; all four fields are Base64 strings.
 */
package request

internal data class EncryptedPayload(
    val publicKey: String,
    val cipherText: String,
    val salt: String,
    val iv: String,
)
