package com.nordarex.tsdk.crypto

open class BaseCall(val flag: Boolean, val params: CallParams, val extra: Any?)
