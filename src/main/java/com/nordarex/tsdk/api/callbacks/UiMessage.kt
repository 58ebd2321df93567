/*
 * Read-only message description for the UI, with an optional value tagged by qualifier and ISO
 * 4217 currency.
 */
package com.nordarex.tsdk.api.callbacks

import com.nordarex.tsdk.api.models.Iso4217Currency

interface UiMessage {
    val id:UiMessageId
    val holdTime:Long
    val value:Long?
    val valueQualifier: ValueQualifier
    val currency: Iso4217Currency?
    val preferredLanguage: LanguagePreference?
}
