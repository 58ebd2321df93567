package com.nordarex.tsdk.crypto

/** Parameters a key derivation is set up with (see [CipherKeys]); a marker. */
interface ByteInput
