package com.nordarex.tsdk.crypto

/**
 * Builds one of the SDK's hidden objects or sets by key; the table they are decoded from is
 * hidden, so each build throws, as [ReflectionCache.loadClass] does.
 */
class ObjectFactory private constructor() {
    companion object {
        @JvmStatic
        fun create(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = hidden()

        @JvmStatic
        fun newSet(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = hidden()

        private fun hidden(): Nothing = throw UnsupportedOperationException("hidden object table")
    }
}
