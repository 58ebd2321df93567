package com.nordarex.tsdk.crypto

/**
 * Named function object, so join can pass it as joinToString's transform.
 */
internal object HandleMapper: (SelectHandle) -> CharSequence {
    override fun invoke(handle: SelectHandle) = SelectHandle.format(handle)
}
