package com.nordarex.tsdk.crypto

/** Something that sums up its main fields in a short text. */
interface Fingerprinted {
    fun fingerprint(): String
}
