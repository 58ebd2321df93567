/*
 * Returns the params a subclass was built with, read back through the static tag helper from a
 * one-element array.
 */
package com.nordarex.tsdk.crypto

sealed class Tagged(private val params: Params) {

    fun getTagParams(): Params {
        return tag(arrayOf<Any?>(this), 1367144226, -1367144226, System.identityHashCode(this)) as Params
    }

    companion object {
        @JvmStatic
        fun tag(holder: Array<Any?>, cursorRight: Int, cursorLeft: Int, hash: Int): Any {
            // An empty holder or a non-Tagged first element throws here.
            return (holder[0] as Tagged).params
        }
    }
}
