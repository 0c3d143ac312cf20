// A stand-in for the Keyri API server, which can't be had here. It does the server's work for the
// tests on okhttp's MockWebServer: sessions with their own browser keys, approval with decryption
// of the payload, the checksum check and telemetry.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Answers a MockWebServer's requests by path. Tests fill apps, sdkKeys, checksums and riskStatus
 * first, then read answers and events afterwards. A session request with a known app key, a nonce
 * and a device id stores a StoredSession under a random id, with a fresh P-256 key pair and a salt
 * whose hash is the SHA-256 of salt plus id. Approval must echo that salt and hash. The payload is
 * then decrypted by ECDH with the device key, two HMAC-SHA256 steps and AES-GCM, and the session
 * is removed, so a second approval gets 404. An unlisted device gets risk status allow.
 */
class KeyriApiStandIn : Dispatcher() {
    class App(val origin: String, val template: Map<String, Any?>)
    class StoredSession(val appKey: String, val browserKeys: KeyPair, var salt: String, var hash: String)
    class Answer(val sessionId: String, val denied: Boolean, val trustNewBrowser: Boolean, val payload: JsonObject)

    val apps = ConcurrentHashMap<String, App>()
    val sdkKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val checksums = ConcurrentHashMap<String, List<String>>()
    val riskStatus = ConcurrentHashMap<String, String>()
    val sessions = ConcurrentHashMap<String, StoredSession>()
    val answers = CopyOnWriteArrayList<Answer>()
    val events = CopyOnWriteArrayList<JsonObject>()

    private val gson = Gson()
    private val b64 = Base64.getEncoder()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val body = request.body.readUtf8()
        return when {
            url.encodedPath == "/session" && request.method == "GET" -> newSession(
                url.queryParameter("appKey").orEmpty(), url.queryParameter("deviceId"),
                url.queryParameter("nonce"), url.host
            )
            url.encodedPath.startsWith("/session/") -> approve(url.pathSegments[1], gson.fromJson(body, JsonObject::class.java))
            url.encodedPath == "/checksums" -> checkChecksums(request.getHeader("sdkKey"), gson.fromJson(body, JsonObject::class.java))
            url.encodedPath == "/telemetry" -> reply(200, "").also { events.add(gson.fromJson(body, JsonObject::class.java)) }
            else -> reply(404, "Not found")
        }
    }

    // address: where the caller reached this server; on loopback the caller's own.
    private fun newSession(appKey: String, deviceId: String?, nonce: String?, address: String): MockResponse {
        val app = apps[appKey] ?: return reply(401, "Unknown app")
        if (nonce.isNullOrEmpty() || deviceId.isNullOrEmpty()) return reply(400, "Nonce and device id are required")
        val id = UUID.randomUUID().toString()
        val keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val salt = b64.encodeToString(ByteArray(16).also { SecureRandom().nextBytes(it) })
        val session = StoredSession(appKey, keys, salt, hashOf(salt, id))
        sessions[id] = session
        val status = riskStatus[deviceId] ?: "allow"
        return reply(200, gson.toJson(mapOf(
            "widgetOrigin" to app.origin, "sessionId" to id, "widgetUserAgent" to emptyMap<String, String>(),
            "userParameters" to emptyMap<String, String>(), "iPAddressMobile" to address, "iPAddressWidget" to address,
            "riskAnalytics" to mapOf("riskStatus" to status), "mobileTemplateResponse" to app.template,
            "message" to "Risk status: $status", "browserPublicKey" to b64.encodeToString(keys.public.encoded),
            "salt" to session.salt, "hash" to session.hash
        )))
    }

    private fun approve(sessionId: String, body: JsonObject): MockResponse {
        val session = sessions[sessionId] ?: return reply(404, "Session not found")
        if (body["salt"].asString != session.salt || body["hash"].asString != session.hash) return reply(401, "Bad hash")
        val encrypted = body["encryptedPayload"].asJsonObject
        val plain = decrypt(session.browserKeys, encrypted)
        answers.add(Answer(sessionId, body["denied"].asBoolean, body["trustNewBrowser"].asBoolean, gson.fromJson(plain, JsonObject::class.java)))
        sessions.remove(sessionId)
        return reply(200, "")
    }

    private fun checkChecksums(sdkKey: String?, body: JsonObject): MockResponse {
        val sent = body["checksums"].asJsonArray.map { it.asString }
        val accepted = sdkKey in sdkKeys && sent == checksums[body["packageName"].asString]
        return if (accepted) reply(200, "") else reply(403, "Checksums refused")
    }

    private fun decrypt(browserKeys: KeyPair, payload: JsonObject): String {
        fun field(name: String) = Base64.getDecoder().decode(payload[name].asString)
        val devicePublicKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(field("publicKey")))
        val secret = KeyAgreement.getInstance("ECDH").apply { init(browserKeys.private); doPhase(devicePublicKey, true) }.generateSecret()
        val extract = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(field("salt"), "HmacSHA256")) }.doFinal(secret)
        val key = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(extract, "HmacSHA256")) }.doFinal(byteArrayOf(1))
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, field("iv")))
        return String(cipher.doFinal(field("cipherText")), Charsets.UTF_8)
    }

    private fun hashOf(salt: String, id: String) =
        b64.encodeToString(MessageDigest.getInstance("SHA-256").digest((salt + id).toByteArray()))

    private fun reply(code: Int, body: String) = MockResponse().setResponseCode(code).setBody(body)
}
