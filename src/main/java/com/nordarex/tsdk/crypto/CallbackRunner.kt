package com.nordarex.tsdk.crypto

object CallbackRunner {
    private val poster: (() -> Unit) -> Unit = MainThreadRunner

    @JvmStatic
    fun post(action: () -> Unit) {
        // dispatch ignores the tags and key, so every call posts the action through
        // MainThreadRunner.
        dispatch(arrayOf(action), -525787539, 525787539, System.currentTimeMillis().toInt())
    }

    @JvmStatic
    fun dispatch(args: Array<Any?>, op: Int, expected: Int, key: Int): Any? {
        @Suppress("UNCHECKED_CAST")
        val action = args[0] as () -> Unit
        poster(action)
        return null
    }
}
