package com.nordarex.tsdk.crypto

/**
 * Named function object, so join can pass it as joinToString's transform.
 */
internal object HandleMapper: (SelectHandle) -> CharSequence {
    override fun invoke(handle: SelectHandle) = SelectHandle.format(handle)

    /** Maps a nested model to its decoder handle; the mapping sits behind the hidden class table. */
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? =
        throw UnsupportedOperationException("hidden class table")
}
