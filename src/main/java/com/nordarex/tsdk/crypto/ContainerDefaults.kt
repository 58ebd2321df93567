package com.nordarex.tsdk.crypto

/** The default a container falls back to; its other names all stand for that one value. */
enum class ContainerDefaults {
    DEFAULT;

    companion object {
        @JvmField val dividerPadding = DEFAULT
        @JvmField val globalMode = DEFAULT
        @JvmField val mode = DEFAULT
        @JvmField val masterKey = DEFAULT
        @JvmField val animationSource = DEFAULT
        @JvmField val defaultListener = DEFAULT

        /** Hands out one of the SDK's hidden sets; the table is hidden, so this throws. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden set table")
    }
}
