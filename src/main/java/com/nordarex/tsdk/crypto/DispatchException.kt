/*
 * An error that carries a numeric code and an optional message, both passed to DispatchBase.
 */
package com.nordarex.tsdk.crypto

class DispatchException(code: Int, message: String? = null) : DispatchBase(code, message)
