/*
 * Enumerates the terminal-activation, payment, card-reading and authorisation stages that an
 * animation type can denote.
 */
package com.welvetix.sdk.plugin.taponphone.api

enum class CardAnimationType {
    StartActiveTerminal,
    CompleteActiveTerminal,
    StartPaymentProcess,
    StartContactlessReading,
    AuthorisingPleaseWait,
    StartCardReading,
    StartCardReadingAgain,
    TryAnotherCard,
    HoldCard
}
