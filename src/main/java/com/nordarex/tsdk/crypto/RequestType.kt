package com.nordarex.tsdk.crypto

import java.io.Serializable

/**
 * Every request subtype carries ConfigFlags; sealed keeps subtypes in this package.
 */
sealed class RequestType(val flags: ConfigFlags) : Serializable {
    companion object {
        /** The SDK's own launch header; its tag bytes sit in the hidden tables. */
        @JvmField
        val SDK: LaunchSource = object : LaunchSource {
            override fun firstTag(): Int = throw UnsupportedOperationException()
            override fun secondTag(): Int = throw UnsupportedOperationException()
            override fun defaultFirstParam(): Int = throw UnsupportedOperationException()
            override fun defaultSecondParam(): Int = throw UnsupportedOperationException()
        }

        /** The focus request's launch header ([DefaultFocus]); its tag bytes sit in the hidden tables too. */
        @JvmField
        val FOCUS: LaunchSource = object : LaunchSource {
            override fun firstTag(): Int = throw UnsupportedOperationException()
            override fun secondTag(): Int = throw UnsupportedOperationException()
            override fun defaultFirstParam(): Int = throw UnsupportedOperationException()
            override fun defaultSecondParam(): Int = throw UnsupportedOperationException()
        }
    }
}
