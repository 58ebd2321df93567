package com.nordarex.tsdk.crypto

/** A numeric code with an optional message. */
open class CodedMessage(val code: Int, val message: String?)
