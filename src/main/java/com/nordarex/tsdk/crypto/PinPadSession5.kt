package com.nordarex.tsdk.crypto

/** A pin pad session a [StepFactory] copies its element from. */
abstract class PinPadSession5 : Base()
