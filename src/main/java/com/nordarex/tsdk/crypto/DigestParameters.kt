package com.nordarex.tsdk.crypto

/** What a [KeyedDigest] reports as its parameters. */
interface DigestParameters
