/*
 * Binds the session's template to the dialog's views and turns the user's choice into one Result
 * for the callback. Both buttons go through answer, which locks the dialog, runs confirm or deny
 * on the IO dispatcher, reports, and then dismisses with silentDismiss set. Any other dismissal
 * reports DenialException from onDismiss.
 */
package com.priveren.keyrisdk.confirmation

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.priveren.keyrisdk.entity.session.Session
import com.priveren.keyrisdk.exception.DenialException
import com.priveren.keyrisdk.telemetry.TelemetryManager
import databinding.KeyriDialogConfirmationBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the session's template and sends the user's answer: Yes confirms, No denies, closing
 * without an answer denies too. The callback gets one result.
 */
internal class ConfirmationBottomDialog(
    private val session: Session,
    private val request: String,
    private var callback: ((Result<Unit>) -> Unit)?
) : BaseConfirmationBottomDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = KeyriDialogConfirmationBinding.inflate(inflater, container, false)
        // Telemetry sent from now on is tagged with this session's id.
        TelemetryManager.setSessionId(session.sessionId)
        val template = session.mobileTemplateResponse
        binding.tvTitle.text = template?.title
        binding.tvMessage.text = template?.message
        binding.tvWidgetLocation.showIn(binding.llWidgetLocation, template?.widgetLocation?.text)
        // Each issue view is passed as its own row, so a location with text but no issue stays
        // visible and only the issue line is hidden.
        binding.tvWidgetIssue.showIn(binding.tvWidgetIssue, template?.widgetLocation?.issue)
        binding.tvMobileLocation.showIn(binding.llMobileLocation, template?.mobileLocation?.text)
        binding.tvMobileIssue.showIn(binding.tvMobileIssue, template?.mobileLocation?.issue)
        binding.tvWidgetAgent.showIn(binding.llWidgetAgent, template?.widgetAgent?.text)
        binding.tvWidgetAgentIssue.showIn(binding.tvWidgetAgentIssue, template?.widgetAgent?.issue)
        binding.btnYes.setOnClickListener {
            answer(binding) { session.confirm(request, it, binding.cbTrustNewBrowser.isChecked) }
        }
        binding.btnNo.setOnClickListener {
            // A successful deny becomes a DenialException failure, so the caller sees a refusal
            // either way; a failed deny keeps its own error.
            answer(binding) { session.deny(request, it).mapCatching { throw DenialException() } }
        }
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reached on back, swipe or cancel before an answer; report does nothing once a result has
        // been sent.
        if (!silentDismiss) report(Result.failure(DenialException()))
    }

    private fun TextView.showIn(row: View, value: String?) {
        text = value
        row.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    // The session is finished off the main thread; the dialog closes once it is done.
    private fun answer(binding: KeyriDialogConfirmationBinding, finish: suspend (Context) -> Result<Unit>) {
        // Disabling both buttons and cancellation stops a second tap or a close from starting
        // another answer while the request runs.
        binding.btnYes.isEnabled = false
        binding.btnNo.isEnabled = false
        isCancelable = false
        // Taken on the main thread before launching, because requireContext throws once the
        // fragment is detached.
        val context = requireContext().applicationContext
        lifecycleScope.launch {
            report(withContext(Dispatchers.IO) { finish(context) })
            // Set before dismiss, so onDismiss does not add a denial after this result.
            silentDismiss = true
            dismiss()
        }
    }

    private fun report(result: Result<Unit>) {
        callback?.invoke(result)
        callback = null
    }
}
