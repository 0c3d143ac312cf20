/*
 * Content of the confirmation dialog as the API returns it: a title, a message and three rows,
 * each a text with an optional issue.
 */
package com.priveren.keyrisdk.entity.session

/**
 * What the confirmation dialog shows. A row whose text is missing, and a missing issue, are hidden.
 */
internal data class MobileTemplateResponse(
    val title: String?,
    val message: String?,
    val widgetLocation: TemplateRow?,
    val mobileLocation: TemplateRow?,
    val widgetAgent: TemplateRow?,
)

internal data class TemplateRow(
    val text: String?,
    val issue: String?,
)
