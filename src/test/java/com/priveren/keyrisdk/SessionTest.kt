/*
 * Drives processSession end to end from an activity, answering the confirmation dialog by clicking
 * its buttons. It checks the answers, errors and telemetry that the api object records. process
 * starts the flow on the main dispatcher, waits for the dialog when an answer is given, and then
 * waits for the flow's first Result.
 */
package com.priveren.keyrisdk

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.checkbox.MaterialCheckBox
import com.priveren.keyrisdk.confirmation.ConfirmationBottomDialog
import com.priveren.keyrisdk.exception.AuthorizationException
import com.priveren.keyrisdk.exception.DenialException
import com.priveren.keyrisdk.exception.KeyriApiException
import com.priveren.keyrisdk.exception.NetworkException
import com.priveren.keyrisdk.exception.RiskException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest : KeyriTestBase() {
    private lateinit var activity: AppCompatActivity

    @Before
    fun startHost() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Runs after the base class's startApi, so initialize reaches this test's server.
        initialize()
    }

    /** Runs processSession as an app does, on the main thread; answer acts on the shown dialog. */
    private fun process(payload: String, eventName: String = "login", answer: ((ConfirmationBottomDialog) -> Unit)?): Result<Unit> {
        var result: Result<Unit>? = null
        CoroutineScope(Dispatchers.Main).launch {
            // first() takes only the first emitted Result, which the test treats as the session's
            // outcome.
            result = keyri.processSession(activity.supportFragmentManager, "alice", eventName, payload).first()
        }
        if (answer != null) {
            // Waits until the dialog fragment is attached before handing it to answer.
            answer(await { activity.supportFragmentManager.fragments.filterIsInstance<ConfirmationBottomDialog>().firstOrNull() })
        }
        return await { result }
    }

    private fun ConfirmationBottomDialog.click(id: Int) = requireDialog().findViewById<View>(id)!!.performClick()

    @Test
    fun yesSendsTheEncryptedPayload() {
        val first = process("token-1") { dialog ->
            val view = dialog.requireDialog()
            assertEquals("Log in to Shop?", view.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
            assertEquals("New location", view.findViewById<TextView>(R.id.tvWidgetIssue)!!.text.toString())
            // The template's mobileLocation has no issue, so showIn hides that view.
            assertEquals(View.GONE, view.findViewById<View>(R.id.tvMobileIssue)!!.visibility)
            // Checking the box before Yes makes confirm send trustNewBrowser as true.
            view.findViewById<MaterialCheckBox>(R.id.cbTrustNewBrowser)!!.isChecked = true
            dialog.click(R.id.bYes)
        }
        assertTrue(first.isSuccess)
        assertTrue(process("token-2") { it.click(R.id.bYes) }.isSuccess)

        // The api records approvals in arrival order, one for each Yes.
        val (one, two) = api.answers
        assertEquals("token-1", one.payload["payload"].asString)
        assertEquals("device-1", one.payload["deviceId"].asString)
        assertTrue(one.trustNewBrowser)
        assertFalse(one.denied)
        assertEquals("token-2", two.payload["payload"].asString)
        assertFalse(two.trustNewBrowser)
    }

    @Test
    fun noCloseAndRiskEndInFailures() {
        // No posts a denial that the server accepts, yet the flow still ends in DenialException
        // through deny's mapCatching.
        assertEquals(DenialException(), process("token") { it.click(R.id.bNo) }.exceptionOrNull())
        assertTrue(api.answers.single().denied)
        assertFalse(api.answers.single().trustNewBrowser)

        // Cancelling the dialog goes through onDismiss and reports a denial without posting
        // anything.
        assertEquals(DenialException(), process("token") { it.requireDialog().cancel() }.exceptionOrNull())

        api.riskStatus["device-1"] = "deny"
        assertEquals(RiskException("Risk status: deny"), process("token") { it.click(R.id.bYes) }.exceptionOrNull())
        // There is still one recorded answer: neither the cancel nor the risk-denied session
        // posted.
        assertEquals(1, api.answers.size)
    }

    @Test
    fun serverRefusalsReachTheFlow() {
        // Clearing the server's sessions before Yes makes the approval fail with the server's
        // message, which execute wraps in KeyriApiException.
        val unknown = process("token") { api.sessions.clear(); it.click(R.id.bYes) }
        assertEquals(KeyriApiException("Session not found"), unknown.exceptionOrNull())

        // A changed hash makes the server refuse the approval with an authorization status.
        val badHash = process("token") { api.sessions.values.single().hash = "forged"; it.click(R.id.bYes) }
        assertEquals(AuthorizationException(), badHash.exceptionOrNull())

        // With the server down, the session request itself fails, so no dialog appears and answer
        // is null.
        server.shutdown()
        assertEquals(NetworkException(), process("token", answer = null).exceptionOrNull())
        assertTrue(api.answers.isEmpty())
    }

    @Test
    fun telemetryReportsTheSessionsSteps() {
        process("token", "checkout") { it.click(R.id.bYes) }
        val sessionId = api.answers.single().sessionId
        api.apps.clear()
        process("token", "refund", answer = null)

        // Each event is sent on its own, so they may arrive in any order.
        val codes = setOf("getTriggered", "payloadEncrypted", "postSent", "postResponseReceived", "keyExchangeSucceeded")
        // At least six events: five from checkout and one from refund; events under other event
        // names are ignored.
        val events = await { api.events.filter { it["eventName"]?.asString in setOf("checkout", "refund") }.takeIf { it.size >= 6 } }
        val checkout = events.filter { it["eventName"].asString == "checkout" }
        assertEquals(codes, checkout.map { it["code"].asString }.toSet())
        // getTriggered is left out, since the refund run shows it can carry no session id.
        assertTrue(checkout.filter { it["code"].asString != "getTriggered" }.all { it["sessionId"].asString == sessionId })
        val refund = events.filter { it["eventName"].asString == "refund" }.map { it["code"].asString to it["sessionId"] }
        // Clearing apps makes the refund session fail right after getTriggered, which carries no
        // session id.
        assertEquals(listOf("getTriggered" to null), refund)
    }
}
