/*
 * Provides helpers for time in whole seconds, Base64 without line breaks, SHA-1 digests as Base64,
 * and reading the Android ID.
 */
package com.priveren.keyrisdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Base64
import com.priveren.keyrisdk.sec.ReflectionGuard.checkNoReflectiveInvoke
import java.security.MessageDigest

/**
 * Integer division truncates, so 1999 ms gives 1 second.
 */
inline fun currentTimeSeconds(): Long = System.currentTimeMillis() / 1000L

fun ByteArray.encodeBase64(): String = String(Base64.encode(this, Base64.NO_WRAP), Charsets.UTF_8)
fun String.decodeBase64(): ByteArray = Base64.decode(this.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

fun ByteArray.sha1Base64(): String {
    val digest = MessageDigest.getInstance("SHA-1")
    val hashed = digest.digest(this)
    return hashed.encodeBase64()
}

@SuppressLint("HardwareIds")
fun Context.getAndroidId(): String? {
    // This runs outside the try, so anything it throws reaches the caller; only lookup failures
    // become null.
    checkNoReflectiveInvoke()
    return try {
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    } catch (e: Exception) {
        null
    }
}
