/*
 * Holds a timeout, an optional parent, a key and a model id; only the parent is exposed, and
 * toString returns an empty string.
 */
package com.nordarex.tsdk.crypto

abstract class UniformSizeRequest(
        timeoutMs: Int,
        private val parent: ParentRef?,
        private val key: ByteArray,
        private val modelId: ByteArray,
): ProcessingTimeout(timeoutMs) {
    override fun toString() = ""
    fun findParent(): ParentRef? = parent
}
