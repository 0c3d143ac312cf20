/*
 * Gives each test a new Keyri, a local MockWebServer answered by the api object, and a Robolectric
 * app whose signature, version and ANDROID_ID match what the api expects. startApi must run before
 * initialize, because the checksum check posts to apiBaseUrl and hashes this signature.
 */
package com.priveren.keyrisdk

import android.content.Context
import android.content.pm.Signature
import android.os.Looper
import android.provider.Settings
import com.priveren.keyrisdk.utils.apiBaseUrl
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.KeyriApiStandIn
import java.security.MessageDigest
import java.util.Base64

/** Starts the stand-in API on a free local port, with this app, its sdkKey and checksums registered. */
abstract class KeyriTestBase {
    val api = KeyriApiStandIn()
    val server = MockWebServer()
    val context: Context = RuntimeEnvironment.getApplication()
    val keyri = Keyri()
    val signature = byteArrayOf(0x30, 0x0d, 0x17, 0x42)

    @Before
    fun startApi() {
        server.dispatcher = api
        server.start()
        // Each test's server has its own port, so getApiService sees a new base URL and builds a
        // new client.
        apiBaseUrl = server.url("/").toString()
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        @Suppress("DEPRECATION")
        info.signatures = arrayOf(Signature(signature))
        info.versionName = "1.0"
        api.sdkKeys += "sdk-key"
        // The same SHA-1 Base64 digest that ChecksumVerifier computes from this signature, so the
        // check passes.
        val checksum = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(signature))
        api.checksums[context.packageName] = listOf(checksum)
        // widgetLocation has an issue and mobileLocation has none, so SessionTest expects only the
        // first issue line to be shown.
        api.apps["app-key"] = KeyriApiStandIn.App(
            "https://shop.example", mapOf(
                "title" to "Log in to Shop?", "message" to "A browser asks to log in",
                "widgetLocation" to mapOf("text" to "Berlin", "issue" to "New location"),
                "mobileLocation" to mapOf("text" to "Paris"), "widgetAgent" to mapOf("text" to "Firefox on Linux")
            )
        )
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    @After
    fun stopApi() = server.shutdown()

    fun initialize(sdk: Keyri = keyri) = runBlocking { sdk.initialize(context, "app-key", null, "sdk-key") }

    /** Runs the main looper until value() gives a result. */
    fun <T> await(value: () -> T?): T {
        // At most 1000 rounds with a 10 ms sleep, roughly ten seconds; each round idles the main
        // looper so that Main-dispatcher coroutines and fragment transactions can run.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
