package com.nordarex.tsdk.crypto

/** A container's signer slot with a count; a plain holder. */
class CountedSigner(val kind: SignerKind, val count: Int)
