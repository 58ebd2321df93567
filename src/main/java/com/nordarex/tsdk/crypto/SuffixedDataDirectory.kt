/*
 * A CodedMessage subtype that passes its code and optional message, null by default, straight to
 * the parent constructor.
 */
package com.nordarex.tsdk.crypto

class SuffixedDataDirectory(code: Int, message: String? = null) : CodedMessage(code, message)
