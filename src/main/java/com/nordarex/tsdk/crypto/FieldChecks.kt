package com.nordarex.tsdk.crypto

/** Argument checks for configuration fields; args[0] is the value. Only the non-blank check is known. */
object FieldChecks {
    @JvmStatic
    fun dispatch(args: Array<Any?>, selectorA: Int, selectorB: Int, salt: Int): Any? {
        TextChecks.check(args[0] as String)
        return true
    }
}
