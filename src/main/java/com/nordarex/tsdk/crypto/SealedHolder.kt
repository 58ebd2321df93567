package com.nordarex.tsdk.crypto

import java.io.Serializable

/**
 * Sealed, so subclasses must share this package and module; each one's fields must be
 * serializable.
 */
sealed class SealedHolder : Holder, Serializable
