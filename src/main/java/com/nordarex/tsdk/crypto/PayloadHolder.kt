package com.nordarex.tsdk.crypto

import java.io.Serializable

/**
 * Sealed, so subclasses stay in this package; each inherits Serializable.
 */
sealed class PayloadHolder(val type: BaseTag) : Serializable
