package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation

/**
 * A helper of the SDK's hidden machinery: its operations sit behind the hidden method table, which is
 * not available here, so each entry throws.
 */
class CryptoHelper {
    companion object {
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, negatedKey: Int, seed: Int): Any? =
            throw UnsupportedOperationException()

        @JvmStatic
        fun dispatch(session: Any?, processor: Any?, cipher: Any?, options: Any?): EventResult? =
            throw UnsupportedOperationException()

        @JvmStatic
        fun resumeLongClick(helper: CryptoHelper, continuation: Continuation<*>): Any? =
            throw UnsupportedOperationException()

        @JvmStatic
        fun resumeDividerPadding(helper: CryptoHelper, continuation: Continuation<*>): Any? =
            throw UnsupportedOperationException()
    }
}
