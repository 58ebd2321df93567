/*
 * Process-wide registry that forwards each payment outcome to every registered observer.
 */
package com.welvetix.sdk.plugin.taponphone.event

import java.util.concurrent.CopyOnWriteArrayList

internal object PaymentResultObservable {

    /**
     * Copy-on-write, so observers may add or remove themselves, even during a callback, without
     * disturbing an iteration in progress.
     */
    private val observers: MutableList<PaymentResultObserver> = CopyOnWriteArrayList()

    fun addObserver(observer: PaymentResultObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: PaymentResultObserver) {
        observers.remove(observer)
    }

    fun notifyErrorPaymentObserver(errorOccurred: Boolean) {
        observers.forEach {
            it.onPaymentErrorFinished(errorOccurred)
        }
    }

    fun notifySuccessPaymentObserver() {
        observers.forEach {
            it.onPaymentSuccessFinished()
        }
    }
}
