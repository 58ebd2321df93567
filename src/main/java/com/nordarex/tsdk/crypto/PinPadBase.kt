package com.nordarex.tsdk.crypto

/** Base of the PIN pad value holders; it holds no state. */
abstract class PinPadBase
