/*
 * Converts internal message records and result enums into the public UI message callback types.
 * The enum mappings are same-named, one-to-one `when` expressions. Records and language values are
 * wrapped in private adapters whose custom getters read the wrapped object on every access, so
 * each property reflects the record's state at the time it is read.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.LanguagePreference
import com.nordarex.tsdk.api.callbacks.UiMessage
import com.nordarex.tsdk.api.callbacks.UiMessageId
import com.nordarex.tsdk.api.callbacks.ValueQualifier
import com.nordarex.tsdk.api.models.Iso4217Currency

/**
 * Maps internal message records onto the public UI message callback types.
 */
internal object MessageMapper {

    /**
     * The result is a live view: each property call re-maps the current record fields instead of
     * taking a snapshot.
     */
    fun toUiMessage(value: TimedRecord): UiMessage = TimedMessage(value)

    /**
     * The `when` has no else branch, so a new ResultKind2 constant fails to compile until it is
     * mapped here; the same holds for ResultStatus below.
     */
    fun toUiMessageId(value: ResultKind2): UiMessageId = when (value) {
        ResultKind2.APPROVED -> UiMessageId.APPROVED
        ResultKind2.NOT_AUTHORISED -> UiMessageId.NOT_AUTHORISED
        ResultKind2.PLEASE_ENTER_PIN -> UiMessageId.PLEASE_ENTER_PIN
        ResultKind2.PROCESSING_ERROR -> UiMessageId.PROCESSING_ERROR
        ResultKind2.PRESENT_CARD -> UiMessageId.PRESENT_CARD
        ResultKind2.CARD_READ_OK_PLEASE_REMOVE -> UiMessageId.CARD_READ_OK_PLEASE_REMOVE
        ResultKind2.APPROVED_PLEASE_SIGN -> UiMessageId.APPROVED_PLEASE_SIGN
        ResultKind2.AUTHORISING_PLEASE_WAIT -> UiMessageId.AUTHORISING_PLEASE_WAIT
        ResultKind2.TRY_ANOTHER_CARD -> UiMessageId.TRY_ANOTHER_CARD
        ResultKind2.CLEAR_DISPLAY -> UiMessageId.CLEAR_DISPLAY
        ResultKind2.SEE_PHONE -> UiMessageId.SEE_PHONE
        ResultKind2.PRESENT_CARD_AGAIN -> UiMessageId.PRESENT_CARD_AGAIN
        ResultKind2.HOLD_STILL -> UiMessageId.HOLD_STILL
    }

    fun toValueQualifier(value: ResultStatus): ValueQualifier = when (value) {
        ResultStatus.NONE -> ValueQualifier.NONE
        ResultStatus.AMOUNT -> ValueQualifier.AMOUNT
        ResultStatus.BALANCE -> ValueQualifier.BALANCE
    }

    fun toLanguagePreference(value: NamedValue): LanguagePreference =
        LanguageWrapper(value)

    private class LanguageWrapper(private val value: NamedValue) : LanguagePreference {
        override val code: String get() = value.name
    }

    private class TimedMessage(private val record: TimedRecord) : UiMessage {
        override val id: UiMessageId get() = toUiMessageId(record.kind)
        override val valueQualifier: ValueQualifier get() = toValueQualifier(record.status)
        override val value: Long? get() = record.timestamp
        /**
         * Currency and language stay null when the record's source field is null, so the converter
         * runs only for non-null values.
         */
        override val currency: Iso4217Currency? get() = record.stamped?.let { CurrencyCodeConverter.fromStamped(it) }
        override val preferredLanguage: LanguagePreference? get() = record.named?.let { toLanguagePreference(it) }
        /**
         * Unlike the nullable properties above, holdTime is always present and comes straight from
         * the record's duration.
         */
        override val holdTime: Long get() = record.duration
    }
}
