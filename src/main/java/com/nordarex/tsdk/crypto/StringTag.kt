/*
 * PayloadHolder tagged BaseTag.TEXT that carries one string. value() goes through the companion's
 * dispatch to readValue, which casts the instance back and returns its stored text.
 */
package com.nordarex.tsdk.crypto

class StringTag(private val value: String) : PayloadHolder(BaseTag.TEXT) {
    companion object {
        private var primaryState: Int = 0

        private var secondaryState: Int = 1

        /**
         * Returns the tag's text; the integer arguments are not used.
         */
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? = readValue(os)

        private fun readValue(os: Array<Any?>): Any? {
            val tag = os[0] as StringTag
            // The shown code never writes secondaryState, so it stays 1. That makes i 124, which
            // is even, so i1 is 26 and the value is returned on every call.
            val i = secondaryState + 124 - 1
            primaryState = i % 128
            val i1 = if (i % 2 != 0) 4 else 26
            val value = tag.value
            if (i1 == 26) {
                return value
            }
            throw NullPointerException()
        }
    }

    fun value(): String =
        dispatch(arrayOf<Any?>(this), 353785265, -353785265, System.identityHashCode(this)) as String
}
