package com.nordarex.tsdk.crypto

/** Checks that an argument handed to a constructor is present. */
object ArgumentValidator {
    /** args[0] is the argument; a missing one throws (the parameter names sit in the hidden table). */
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, negatedKey: Int, seed: Int): Any? {
        if (args[0] == null) throw NullPointerException()
        return null
    }
}
