package com.nordarex.tsdk.crypto

/** The pin pad type a payment is started with, and the flag passed along with it. */
class PinPadTypeAnnotation(val pinPadType: PinPadType, val flag: Boolean)
