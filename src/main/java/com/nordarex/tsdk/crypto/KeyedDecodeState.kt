package com.nordarex.tsdk.crypto

/** The string-table decoders' working state under the name the keyed decoders use. */
typealias KeyedDecodeState = DecodeState
