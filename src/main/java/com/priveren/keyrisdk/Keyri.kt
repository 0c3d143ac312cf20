/*
 * Wraps KeyriCore with the app-facing API: initialize fills the inherited key fields and runs a
 * checksum check, processSession turns a confirmation dialog's callback into a Flow, and register,
 * login, signData and findAccountId map a username to a key type before delegating to service. The
 * key fields must be assigned before launch, because the checksum check reads sdkKey.
 */
package com.priveren.keyrisdk

import android.content.Context
import android.widget.Toast
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import com.priveren.keyrisdk.confirmation.BaseConfirmationBottomDialog
import com.priveren.keyrisdk.confirmation.ConfirmationBottomDialog
import com.priveren.keyrisdk.entity.login.LoginObject
import com.priveren.keyrisdk.entity.register.RegisterObject
import com.priveren.keyrisdk.entity.session.Session
import com.priveren.keyrisdk.exception.AccountAlreadyExistException
import com.priveren.keyrisdk.exception.AccountDoesNotExistException
import com.priveren.keyrisdk.sec.ChecksumVerifier
import com.priveren.keyrisdk.telemetry.TelemetryCodes
import com.priveren.keyrisdk.telemetry.TelemetryManager
import com.priveren.keyrisdk.utils.currentTimeSeconds
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext
import java.security.SecureRandom
import kotlin.random.asKotlinRandom
import kotlin.random.nextInt

@Keep
open class Keyri : KeyriCore() {

    /**
     * Sets the SDK's keys and runs the launch-time checksum check; on failure the SDK stays
     * inactive and warns the user.
     */
    suspend fun initialize(context: Context, appKey: String, publicApiKey: String?, sdkKey: String) {
        this.context = context
        this.appKey = appKey
        this.publicApiKey = publicApiKey
        this.sdkKey = sdkKey
        // Set to true first so that launch's failure branch is the only way it ends false, which
        // is what the check after launch relies on.
        isActive = true
        TelemetryManager.sendEvent(context.packageName, TelemetryCodes.SDK_INIT)
        launch(context)
        if (!isActive) warnDeviceCompromised()
    }

    /**
     * Creates a session for the event and emits the user's answer in the confirmation dialog.
     */
    fun processSession(
        fragmentManager: FragmentManager,
        userId: String?,
        eventName: String,
        payload: String
    ): Flow<Result<Unit>> = callbackFlow {
        // createSession runs on the IO dispatcher, and any exception it throws becomes a failure
        // Result. The failure is sent once and the flow is then closed. On success, the flow stays
        // open inside showConfirmation.
        runCatching { withContext(Dispatchers.IO) { createSession(userId, eventName) } }
            .onSuccess { showConfirmation(this, fragmentManager, it, payload) }
            .onFailure {
                trySend(Result.failure(it))
                close()
            }
    }

    /**
     * technical methods
     */
    suspend fun signData(username: String, data: String): String {
        // An empty username becomes the shared "ANON" type. This method takes a non-null String,
        // while register and login also treat null as "ANON".
        val type = if (username.isEmpty()) "ANON" else username
        return service.sign(type, data)
    }

    suspend fun register(username: String?): RegisterObject {
        val type = if (username.isNullOrEmpty()) "ANON" else username
        // Registration fails when an id already exists for the type, so an existing account is
        // never replaced by a new id.
        service.getAccountId(type)?.let {
            throw AccountAlreadyExistException(type)
        }
        val id = service.createAccountId(type)
        return RegisterObject(
            appId = id,
            type = type
        )
    }

    suspend fun login(username: String?): LoginObject {
        val type = if (username.isNullOrEmpty()) "ANON" else username
        val id = service.getAccountId(type)?: throw AccountDoesNotExistException(type)
        // The challenge is the current seconds, an underscore, and a four-digit number drawn from
        // 1000..9999, for example "123_4821". Both the plain challenge and its signature are
        // returned.
        val challenge = "${currentTimeSeconds()}_${SecureRandom().asKotlinRandom().nextInt(1000..9999)}"
        val signedChallenge = service.sign(type, challenge)
        return LoginObject(
            challenge = challenge,
            signedChallenge = signedChallenge,
            appId = id,
            type = type
        )
    }

    suspend fun findAccountId(username: String): String? {
        val type = if (username.isEmpty()) "ANON" else username
        return service.getAccountId(type)
    }

    /**
     * helper methods
     */
    private suspend fun showConfirmation(producerScope: ProducerScope<Result<Unit>>, fragmentManager: FragmentManager, session: Session, payload: String) {
        // Each result from the dialog is forwarded with trySend. Nothing here closes the flow, so
        // it stays open until the collector cancels it.
        var resultCB: ((Result<Unit>) -> Unit)? = { result ->
            producerScope.trySend(result)
        }
        // Any confirmation dialogs already showing are flagged silentDismiss and removed, so only
        // the new dialog remains.
        fragmentManager.fragments
            .filterIsInstance<BaseConfirmationBottomDialog>()
            .forEach { dialog ->
                dialog.silentDismiss = true
                fragmentManager.beginTransaction().remove(dialog).commit()
            }
        ConfirmationBottomDialog(
            session = session,
            request = payload,
            callback = resultCB
        ).show(fragmentManager, ConfirmationBottomDialog::class.java.name)
        // callbackFlow requires this suspension. Without it, the block would end while the channel
        // is still open, and callbackFlow would throw.
        producerScope.awaitClose {
            resultCB = null
        }
    }

    /**
     * Verifies the SDK checksums; deactivates and shuts down on failure.
     */
    private suspend fun launch(context: Context) {
        // Any exception in the verification result deactivates the SDK and shuts it down. A
        // success leaves isActive unchanged.
        val verification = ChecksumVerifier().verifyChecksums(context, sdkKey)
        if (verification.exceptionOrNull() != null) {
            isActive = false
            shutdown()
        }
    }

    private fun warnDeviceCompromised() {
        Toast.makeText(
            context,
            "Your device was compromised",
            Toast.LENGTH_LONG
        ).show()
    }
}
