package com.nordarex.tsdk.crypto

/** Holds one non-negative int (see LabelCode); [defaultKey] is the launch header HandwritingRequest uses. */
class ValueHolder(val intValue: Int) {
    fun value(): Int = intValue

    companion object {
        /** Its tag bytes sit in the hidden tables, like RequestType.SDK. */
        @JvmField
        val defaultKey: LaunchSource = object : LaunchSource {
            override fun firstTag(): Int = throw UnsupportedOperationException()
            override fun secondTag(): Int = throw UnsupportedOperationException()
            override fun defaultFirstParam(): Int = throw UnsupportedOperationException()
            override fun defaultSecondParam(): Int = throw UnsupportedOperationException()
        }

        @JvmStatic
        fun of(source: Any): ValueHolder = source as ValueHolder
    }
}
