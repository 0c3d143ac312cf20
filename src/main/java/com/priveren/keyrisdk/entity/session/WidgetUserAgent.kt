package com.priveren.keyrisdk.entity.session

/**
 * The browser's user agent as the API sends it; the dialog shows the template's text for it.
 */
internal class WidgetUserAgent
