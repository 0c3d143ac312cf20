/*
 * Performs the SDK's device-side cryptography over one app's preferences file. Account ids and
 * signing keys are stored under "id_" plus the name and "key_" plus the name. keyPair loads the
 * stored pair or saves a new one, so getUserKey and sign always agree on a name's key. encrypt
 * uses only throwaway keys and reads no stored state.
 */
package com.priveren.keyrisdk.services

import android.content.Context
import com.priveren.keyrisdk.utils.decodeBase64
import com.priveren.keyrisdk.utils.encodeBase64
import request.EncryptedPayload
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Keys and account ids of one app, kept in its own SharedPreferences: per user name a P-256 key
 * pair, made when first needed, and an account id.
 */
internal class CryptoService(context: Context, appKey: String) {
    /**
     * Each appKey gets its own file, so keys made under one appKey are not visible under another.
     */
    private val prefs = context.getSharedPreferences("keyri_$appKey", Context.MODE_PRIVATE)
    private val keyFactory = KeyFactory.getInstance("EC")

    fun getNonce(name: String): String = randomBytes(16).encodeBase64()

    fun getAccountId(name: String): String? = prefs.getString("id_$name", null)

    /**
     * A new random UUID, 36 characters long, replaces any id already stored under the name.
     */
    fun createAccountId(name: String): String =
        UUID.randomUUID().toString().also { prefs.edit().putString("id_$name", it).apply() }

    /**
     * Both entries go together, so the name then has no account, and a later getUserKey or sign
     * makes a brand-new key.
     */
    fun removeKey(name: String) = prefs.edit().remove("key_$name").remove("id_$name").apply()

    /**
     * Returns X.509 SubjectPublicKeyInfo bytes, the form that X509EncodedKeySpec decodes.
     */
    fun getUserKey(name: String): String = keyPair(name).public.encoded.encodeBase64()

    fun sign(name: String, data: String): String = Signature.getInstance("SHA256withECDSA").run {
        initSign(keyPair(name).private)
        update(data.toByteArray(Charsets.UTF_8))
        sign().encodeBase64()
    }

    /**
     * ECDH between a fresh key pair and the browser's key; the AES-256-GCM key comes from the
     * shared secret by HKDF-SHA256 with a random salt.
     */
    fun encrypt(browserPublicKey: String, data: String): EncryptedPayload {
        // A new key pair for each call, so every payload carries its own public key and no two
        // payloads share a secret.
        val ownKeys = newKeyPair()
        val salt = randomBytes(32)
        // 12 bytes is the GCM nonce size; doFinal appends the 128-bit tag to the ciphertext.
        val iv = randomBytes(12)
        val secret = KeyAgreement.getInstance("ECDH").run {
            init(ownKeys.private)
            // The browser key must be the Base64 of an X.509 EC public key on the same curve, or
            // generatePublic or doPhase throws.
            doPhase(keyFactory.generatePublic(X509EncodedKeySpec(browserPublicKey.decodeBase64())), true)
            generateSecret()
        }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(hkdf(secret, salt), "AES"), GCMParameterSpec(128, iv))
        return EncryptedPayload(
            ownKeys.public.encoded.encodeBase64(),
            cipher.doFinal(data.toByteArray(Charsets.UTF_8)).encodeBase64(),
            salt.encodeBase64(),
            iv.encodeBase64(),
        )
    }

    private fun keyPair(name: String): KeyPair {
        // The pair is stored as public:private in Base64, and Base64 has no colon, so the split
        // gives exactly those two parts.
        prefs.getString("key_$name", null)?.split(":")?.let { (publicKey, privateKey) ->
            return KeyPair(
                keyFactory.generatePublic(X509EncodedKeySpec(publicKey.decodeBase64())),
                keyFactory.generatePrivate(PKCS8EncodedKeySpec(privateKey.decodeBase64()))
            )
        }
        val keys = newKeyPair()
        val stored = "${keys.public.encoded.encodeBase64()}:${keys.private.encoded.encodeBase64()}"
        // apply writes to disk in the background but updates the in-memory map at once, so the
        // next call finds this pair.
        prefs.edit().putString("key_$name", stored).apply()
        return keys
    }

    private fun newKeyPair(): KeyPair =
        KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    private fun randomBytes(size: Int) = ByteArray(size).also { SecureRandom().nextBytes(it) }

    // HKDF-SHA256 (RFC 5869) with empty info, one 32-byte block.
    private fun hkdf(secret: ByteArray, salt: ByteArray): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(salt, "HmacSHA256"))
        mac.init(SecretKeySpec(mac.doFinal(secret), "HmacSHA256"))
        return mac.doFinal(byteArrayOf(1))
    }
}
