package com.nordarex.tsdk.crypto

/** The part of the terminal a [PaymentSession] pays through. */
interface PaymentComponent
