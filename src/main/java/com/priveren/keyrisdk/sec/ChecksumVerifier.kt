/*
 * Reads the package's signatures, hashes each one into a JSON array, and posts the array with the
 * app's and the SDK's version names. The outcome comes back through execute, so a refusal or a
 * network fault arrives as a failed Result and not as an exception.
 */
package com.priveren.keyrisdk.sec

import android.content.Context
import android.content.pm.PackageManager
import checksum.ChecksumCheckRequest
import com.google.gson.JsonArray
import com.priveren.keyrisdk.BuildConfig
import com.priveren.keyrisdk.utils.execute
import com.priveren.keyrisdk.utils.getApiService
import com.priveren.keyrisdk.utils.sha1Base64

/**
 * Sends the SHA-1 of each of the app's signatures to the API, which accepts them only for this
 * sdkKey and package.
 */
internal class ChecksumVerifier {
    suspend fun verifyChecksums(context: Context, sdkKey: String): Result<Unit> {
        @Suppress("DEPRECATION")
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val checksums = JsonArray()
        @Suppress("DEPRECATION")
        info.signatures?.forEach { checksums.add(it.toByteArray().sha1Base64()) }
        // A missing app version name is sent as an empty string.
        val request = ChecksumCheckRequest("android", context.packageName, info.versionName ?: "", BuildConfig.VERSION_NAME, checksums)
        return execute(context) { getApiService().checkChecksums(sdkKey, request) }
    }
}
