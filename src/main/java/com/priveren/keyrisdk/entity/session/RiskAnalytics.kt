/*
 * Risk verdict from the API; only the exact, case-sensitive status "deny" counts as a denial.
 */
package com.priveren.keyrisdk.entity.session

internal data class RiskAnalytics(
    val riskStatus: String?
) {
    fun isDeny(): Boolean = riskStatus == "deny"
}
