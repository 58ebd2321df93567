/*
 * Enumerates the status events a session can report, covering built-in screen launch and finish,
 * terminal activation, payment, card reading, PIN entry, authorisation and cancellation.
 */
package com.welvetix.sdk.plugin.taponphone.api

enum class MessagesEventStatus {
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
    PinCharacterInserted,
    PinCharacterRemoved,
    PinCleared,
    VerifyDevice,
    ApprovedPleaseSign,
    AuthorisingPleaseWait,
    TryAnotherCard,
    HoldCard,
    SessionActivated,
    CancelTransaction
}
