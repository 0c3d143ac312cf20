/*
 * Exercises the SDK's account, signing and utility functions against the API that KeyriTestBase
 * sets up, calling suspend functions through runBlocking. verifies checks signatures independently
 * with the JCA, reading the public key back through a CryptoService on the same appKey.
 */
package com.priveren.keyrisdk

import android.widget.LinearLayout
import com.priveren.keyrisdk.exception.AccountAlreadyExistException
import com.priveren.keyrisdk.exception.AccountDoesNotExistException
import com.priveren.keyrisdk.services.CryptoService
import com.priveren.keyrisdk.utils.currentTimeSeconds
import com.priveren.keyrisdk.utils.decodeBase64
import com.priveren.keyrisdk.utils.encodeBase64
import com.priveren.keyrisdk.utils.getAndroidId
import com.priveren.keyrisdk.utils.sha1Base64
import databinding.KeyriDialogConfirmationBinding
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class KeyriTest : KeyriTestBase() {

    private fun verifies(user: String, data: String, signed: String): Boolean {
        // The same appKey means the same preferences file, so this reads the key the SDK signed
        // with; for an unknown name it would make a new key.
        val key = CryptoService(context, "app-key").getUserKey(user).decodeBase64()
        return Signature.getInstance("SHA256withECDSA").run {
            initVerify(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(key)))
            update(data.toByteArray())
            verify(signed.decodeBase64())
        }
    }

    @Test
    fun launchCheckGatesTheSdk() = runBlocking<Unit> {
        // Before initialize, the SDK refuses calls with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { runBlocking { keyri.register("alice") } }
        initialize()
        assertEquals("alice", keyri.register("alice").type)

        // Replacing the registered digest makes the checksum check fail for a second instance,
        // which must then show a toast and stay inactive.
        api.checksums[context.packageName] = listOf("tampered")
        val compromised = Keyri()
        initialize(compromised)
        assertEquals("Your device was compromised", ShadowToast.getTextOfLatestToast())
        assertThrows(IllegalStateException::class.java) { runBlocking { compromised.findAccountId("alice") } }
    }

    @Test
    fun registerKeepsOneAccountPerName() = runBlocking<Unit> {
        initialize()
        val alice = keyri.register("alice")
        // 36 characters of hex digits and dashes, the UUID text form that createAccountId stores.
        assertTrue(alice.appId.matches(Regex("[0-9a-f-]{36}")))
        // A null name maps to ANON, and the next line shows that an empty name does too.
        assertEquals("ANON", keyri.register(null).type)
        assertEquals(AccountAlreadyExistException("ANON"), runCatching { keyri.register("") }.exceptionOrNull())
        assertEquals(AccountAlreadyExistException("alice"), runCatching { keyri.register("alice") }.exceptionOrNull())
        assertEquals(alice.appId, keyri.findAccountId("alice"))
        assertNull(keyri.findAccountId("nobody"))
    }

    @Test
    fun loginAndSignDataUseTheUsersKey() = runBlocking<Unit> {
        initialize()
        assertEquals(AccountDoesNotExistException("bob"), runCatching { keyri.login("bob") }.exceptionOrNull())
        val id = keyri.register("bob").appId
        val login = keyri.login("bob")
        assertEquals(id, login.appId)
        // The challenge has the form seconds_digits: a Unix time at most 5 seconds old, then four
        // digits from 1000 to 9999.
        val (seconds, digits) = login.challenge.split("_")
        assertTrue(seconds.toLong() in currentTimeSeconds() - 5..currentTimeSeconds())
        assertTrue(digits.matches(Regex("[1-9][0-9]{3}")))
        assertTrue(verifies("bob", login.challenge, login.signedChallenge))
        assertTrue(verifies("bob", "order 42", keyri.signData("bob", "order 42")))
        // An empty name signs with the ANON key, and keys are kept per name, so a signature made
        // with one name's key fails under another's.
        assertTrue(verifies("ANON", "order 42", keyri.signData("", "order 42")))
        assertFalse(verifies("ANON", "order 42", keyri.signData("bob", "order 42")))
    }

    @Test
    fun nonceIsFreshEachTime() = runBlocking<Unit> {
        initialize()
        val nonce = keyri.getNonce("carol")
        // The decoded size is checked, not the string length: 16 random bytes.
        assertEquals(16, nonce.decodeBase64().size)
        assertNotEquals(nonce, keyri.getNonce("carol"))
    }

    @Test
    fun keyRemovalForgetsTheAccount() = runBlocking<Unit> {
        initialize()
        keyri.register("dave")
        // KeyRemover must erase the account; the empty and ANON names are expected to throw
        // IllegalStateException instead.
        keyri.KeyRemover("dave")
        assertNull(keyri.findAccountId("dave"))
        assertTrue(runCatching { keyri.login("dave") }.exceptionOrNull() is AccountDoesNotExistException)
        assertThrows(IllegalStateException::class.java) { runBlocking { keyri.KeyRemover("") } }
        assertThrows(IllegalStateException::class.java) { runBlocking { keyri.KeyRemover("ANON") } }
    }

    @Test
    fun androidIdIsRefusedToReflectiveCallers() {
        // The test method itself is called through java.lang.reflect, a plain thread is not.
        assertEquals("Not allowed", assertThrows(RuntimeException::class.java) { context.getAndroidId() }.message)
        var id: String? = null
        // A plain thread's stack has no reflective frames, so the same call succeeds and returns
        // the ANDROID_ID set in KeyriTestBase.
        thread { id = context.getAndroidId() }.join()
        assertEquals("device-1", id)
    }

    @Test
    fun utilities() {
        val bytes = byteArrayOf(0, -1, 42, 7)
        // A round trip over bytes that include zero and negative values.
        assertArrayEquals(bytes, bytes.encodeBase64().decodeBase64())
        // Compared with a fixed, known digest of the same input.
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", "abc".toByteArray().sha1Base64())
        // Allows the second to tick over between the two reads.
        assertTrue(System.currentTimeMillis() / 1000 - currentTimeSeconds() in 0..1)
    }

    @Test
    fun bindingNamesTheFirstMissingView() {
        // Binding an empty layout fails on the first required view, and the message names that
        // view's full resource id.
        val error = assertThrows(NullPointerException::class.java) { KeyriDialogConfirmationBinding.bind(LinearLayout(context)) }
        assertEquals("Missing required view with ID: com.priveren.keyrisdk:id/bNo", error.message)
    }
}
