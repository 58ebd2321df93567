/*
 * Pairs a key handle with a one-byte tag.
 */
package com.nordarex.tsdk.crypto

internal class KeyRef(
    val handle: KeyHandle,
    val tag: Byte,
)
