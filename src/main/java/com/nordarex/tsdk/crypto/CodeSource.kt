package com.nordarex.tsdk.crypto

/**
 * The holder of the items [ErrorReporter2] reports; [ReflectionBridge2] hands it out from the hidden class table,
 * so no implementation is written here.
 */
interface CodeSource<A, B, C> {
    /** Hands the items held to [block]. */
    fun collect(block: (List<SourceItem>) -> Unit)

    /** Drops the items held. */
    fun reset()

    companion object {
        @JvmStatic
        fun collect(source: CodeSource<*, *, *>, block: (List<SourceItem>) -> Unit) {
            source.collect(block)
        }
    }
}
