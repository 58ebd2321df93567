package com.nordarex.tsdk.crypto

/** A container's signer slot with a range; a plain holder. */
class RangedSigner(val kind: SignerKind, val first: Int, val last: Int)
