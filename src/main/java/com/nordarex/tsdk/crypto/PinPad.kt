package com.nordarex.tsdk.crypto

/** The PIN pad a [SessionChannel] is attached to. */
interface PinPad
