package com.nordarex.tsdk.crypto

/** Runs a [PaymentSession]'s secure channel for a payment component. */
interface ChannelHolder {
    fun start(dispatcher: Dispatcher7, channel: SecureChannel, component: PaymentComponent)

    fun cancel()

    fun stop()
}
