package com.nordarex.tsdk.crypto

/**
 * The kernel's session owner: a [TagStore] that also holds the session's targets.
 * Its keyed entries reach the hidden kernel table, which is not available.
 */
open class Owner : TagStore() {
    private val targets = HashMap<String, Target>()
    private var assigned: Target? = null

    fun assignTarget(target: Target) {
        assigned = target
    }

    fun findTarget(container: Container): Target? = targets[container.id]

    fun isKnown(name: String): Boolean = hasTag(name)

    companion object {
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? =
            throw UnsupportedOperationException("hidden kernel table")

        @JvmStatic
        fun dispatchCall(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? =
            throw UnsupportedOperationException("hidden kernel table")
    }
}
