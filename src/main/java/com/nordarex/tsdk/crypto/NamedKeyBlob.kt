/*
 * Pairs a label, passed to NamedBase, with a key byte array, and returns that array through a
 * static array-taking unwrap that never reads its id, key and tag arguments.
 */
package com.nordarex.tsdk.crypto

internal class NamedKeyBlob(label: String, private val key: ByteArray) : NamedBase(label) {

    /**
     * Returns the stored array itself, not a copy, so changes made by a caller reach this blob.
     */
    fun keyBytes(): ByteArray =
        unwrap(arrayOf(this), 1942070427, -1942070427, System.identityHashCode(this)) as ByteArray

    companion object {
        private var cache: Int = 0
        private var cache2: Int = 1

        @JvmStatic
        fun unwrap(args: Array<Any?>, id: Int, key: Int, tag: Int): Any {
            val blob = args[0] as NamedKeyBlob
            val start = cache2
            cache = (start + 65) % 128
            val bytes = blob.key
            cache = (start + 19) % 128
            return bytes
        }
    }
}
