/*
 * Translates a UI message identifier reported by the Nordarex reader into the SDK's application
 * event, so the payment flow can react to each reader prompt. Identifiers with no matching event
 * produce null.
 */
package com.welvetix.sdk.plugin.taponphone.driver.nordarex.extension

import com.nordarex.tsdk.api.callbacks.UiMessageId
import com.welvetix.sdk.core.event.ApplicationEvent

fun UiMessageId?.toApplicationEvent(): ApplicationEvent? {
    return when (this) {
        // A missing identifier, a not-authorised message and a processing-error message all return
        // null instead of an event.
        null,
        UiMessageId.NOT_AUTHORISED,
        UiMessageId.PROCESSING_ERROR -> null
        UiMessageId.APPROVED -> ApplicationEvent.CompletePaymentProcess
        UiMessageId.PLEASE_ENTER_PIN -> ApplicationEvent.StartPinInput
        UiMessageId.PRESENT_CARD -> ApplicationEvent.StartCardReading
        UiMessageId.CARD_READ_OK_PLEASE_REMOVE -> ApplicationEvent.CompleteCardReading
        // Clearing the display is reported as the PIN having been cleared.
        UiMessageId.CLEAR_DISPLAY -> ApplicationEvent.PinCleared
        UiMessageId.PRESENT_CARD_AGAIN -> ApplicationEvent.StartCardReadingAgain
        UiMessageId.SEE_PHONE -> ApplicationEvent.VerifyDevice
        UiMessageId.APPROVED_PLEASE_SIGN -> ApplicationEvent.ApprovedPleaseSign
        UiMessageId.AUTHORISING_PLEASE_WAIT -> ApplicationEvent.AuthorisingPleaseWait
        UiMessageId.TRY_ANOTHER_CARD -> ApplicationEvent.TryAnotherCard
        UiMessageId.HOLD_STILL -> ApplicationEvent.HoldCard
    }
}
