/*
 * Base for the SDK's bottom-sheet confirmation dialogs, carrying the flag that decides whether a
 * dismissal reports a result.
 */
package com.priveren.keyrisdk.confirmation

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A confirmation dialog; with silentDismiss set, closing it reports nothing.
 */
internal abstract class BaseConfirmationBottomDialog : BottomSheetDialogFragment() {
    var silentDismiss = false
}
