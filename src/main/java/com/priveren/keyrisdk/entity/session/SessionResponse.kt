/*
 * Maps the API's session reply onto a Session by adding the caller's user id, appKey and
 * publicApiKey.
 */
package com.priveren.keyrisdk.entity.session

/**
 * The API's answer to a session request: a Session without the device-side fields.
 */
internal data class SessionResponse(
    val widgetOrigin: String,
    val sessionId: String,
    val widgetUserAgent: WidgetUserAgent?,
    val userParameters: UserParameters?,
    val iPAddressMobile: String,
    val iPAddressWidget: String,
    val riskAnalytics: RiskAnalytics?,
    val mobileTemplateResponse: MobileTemplateResponse?,
    val message: String?,
    val browserPublicKey: String,
    val salt: String,
    val hash: String,
) {
    /**
     * The arguments are positional, so their order must follow Session's constructor; swapping two
     * String fields such as salt and hash would still compile.
     */
    fun toSession(publicUserId: String, appKey: String, publicApiKey: String?) = Session(
        widgetOrigin, sessionId, widgetUserAgent, userParameters, iPAddressMobile, iPAddressWidget,
        riskAnalytics, publicUserId, mobileTemplateResponse, message, appKey, browserPublicKey, salt,
        hash, publicApiKey
    )
}
