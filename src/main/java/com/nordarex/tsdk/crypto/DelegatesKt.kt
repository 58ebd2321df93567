package com.nordarex.tsdk.crypto

import kotlin.reflect.KProperty

/**
 * The property argument is never read; every call decodes the bytes again.
 */
fun getValue(s: Strategies, property: KProperty<*>): DecodedString =
    BaseDecoder.decode(s.decodeBytes())
