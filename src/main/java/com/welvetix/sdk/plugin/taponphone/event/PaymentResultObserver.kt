/*
 * Receives the payment outcomes that PaymentResultObservable broadcasts.
 */
package com.welvetix.sdk.plugin.taponphone.event

internal interface PaymentResultObserver {
    fun onPaymentErrorFinished(errorOccurred: Boolean)
    fun onPaymentSuccessFinished()
}
