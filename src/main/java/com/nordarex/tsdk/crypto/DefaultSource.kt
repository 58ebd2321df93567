package com.nordarex.tsdk.crypto

/** The digest a decoder falls back to when none is given: the SDK's [BlockDigest]. */
class DefaultSource : ByteSink2 by BlockDigest()
