/*
 * Maps an ApplicationEvent to its display text, and the nullable get lets an event have no text.
 */
package com.welvetix.sdk.core.i18n

import com.welvetix.sdk.core.event.ApplicationEvent

interface TranslationSource {
    fun get(event: ApplicationEvent): MessageEvent?
    fun put(event: ApplicationEvent, message: MessageEvent)
}
