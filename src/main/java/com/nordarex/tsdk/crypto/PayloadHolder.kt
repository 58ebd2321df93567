package com.nordarex.tsdk.crypto

import java.io.Serializable

/**
 * Abstract rather than sealed, so the Java subclasses (BoolValue) can extend it; each inherits Serializable.
 */
abstract class PayloadHolder(val type: BaseTag) : Serializable
