/*
 * Credit and debit options with integer codes; UNKNOWN carries -1.
 */
package com.welvetix.sdk.core.type

import java.io.Serializable

enum class Option(val code: Int) : Serializable {

    CREDIT(0), DEBIT(1), UNKNOWN(-1),
}
