/*
 * Names the screen and lifecycle steps of a payment session, with paired Start/Complete entries
 * bounding each phase; TranslationSource maps each entry to its display text.
 */
package com.welvetix.sdk.core.event

enum class ApplicationEvent {
    LaunchBuiltInScreen,

    FinishScreen,

    StartActiveTerminal,
    CompleteActiveTerminal,

    StartPaymentProcess,
    CompletePaymentProcess,

    StartContactlessReading,
    CompleteContactlessReading,

    StartCardReading,
    StartCardReadingAgain,
    CompleteCardReading,

    StartPinInput,
    CompletePinInput,

    /**
     * These PIN events hold no digit value, only whether a character was added or removed, or
     * whether input was cleared.
     */
    PinCharacterInserted,
    PinCharacterRemoved,
    PinCleared,

    VerifyDevice,

    ApprovedPleaseSign,

    AuthorisingPleaseWait,

    TryAnotherCard,

    HoldCard,

    SessionActivated,

    CancelTransaction,
}
