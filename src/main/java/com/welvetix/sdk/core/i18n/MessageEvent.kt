/*
 * Display text for an event, with a required title and a subtitle that defaults to null.
 */
package com.welvetix.sdk.core.i18n

data class MessageEvent(val title: String, val subtitle: String? = null) {
}
