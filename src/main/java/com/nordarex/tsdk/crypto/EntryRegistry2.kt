/*
 * Stores ReleasableKey values under keys made by joining a byte array with another ReleasableKey's
 * key bytes, so keys with equal content match. Each public method packs the receiver and its
 * arguments into an array and passes it to the companion's dispatch. There, the sum of two
 * integers picks the operation. Both release and clear end in releaseEntries, which touches each
 * key and releases each value before emptying the map.
 */
package com.nordarex.tsdk.crypto

/**
 * Registry that maps keys built from a token and a [ReleasableKey]'s key bytes to providers.
 * Clearing it touches every key and releases every stored provider.
 */
class EntryRegistry2 : TerminalCreationFailureCause.Listener {

    private val entries = mutableMapOf<Key, ReleasableKey>()

    /**
     * The pair sums to 4, which selects findEntry.
     */
    fun find(bs: ByteArray, x: ReleasableKey?): ReleasableKey? { return dispatch(arrayOf(this, bs, x), -216027750, 216027754, System.identityHashCode(this)) as ReleasableKey? }

    /**
     * The pair sums to 3, which selects putEntry. Putting under an equal key replaces the old
     * value without releasing it.
     */
    fun put(bs: ByteArray, x: ReleasableKey, x1: ReleasableKey) { dispatch(arrayOf(this, bs, x, x1), -1628922723, 1628922726, System.identityHashCode(this)) }

    /**
     * The pair sums to 2, which selects releaseAllEntries. That re-dispatches with clear's pair,
     * so release and clear do the same work.
     */
    override fun release() { dispatch(arrayOf(this), 456378496, -456378494, System.identityHashCode(this)) }

    fun clear() { dispatch(arrayOf(this), -1238382761, 1238382762, System.identityHashCode(this)) }

    /**
     * The pair sums to 0, which falls to the else branch.
     */
    fun isEmpty(): Boolean { return dispatch(arrayOf(this), 1547171673, -1547171673, System.identityHashCode(this)) as Boolean }

    private class Key internal constructor(bs: ByteArray, x: ReleasableKey) : AutoCloseable {
        /**
         * Joining 2 token bytes with 3 key bytes gives 5 bytes of material. It is a new array, so
         * later changes to either input do not affect a stored key.
         */
        private val material: ByteArray = bs + x.keyBytes()

        fun touch() {
            Dispatcher.dispatch(arrayOf(material), 1267559380, -1267559380, System.currentTimeMillis().toInt())
        }

        override fun close() {
            touch()
        }

        /**
         * Equality and hash use array content, not identity, so a fresh Key built from the same
         * bytes finds the stored entry.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != Key::class.java) return false
            return material.contentEquals((other as Key).material)
        }

        override fun hashCode(): Int {
            return material.contentHashCode()
        }
    }

    companion object {
        /**
         * Runs one registry operation on `os[0]`; the operation is chosen by the sum of [i] and [i1].
         */
        @JvmStatic
        fun dispatch(os: Array<out Any?>, i: Int, i1: Int, i2: Int): Any? {
            // Only the sum of i and i1 matters, and i2 is not read by any branch. For example,
            // 456378496 plus -456378494 gives 2.
            return when (i + i1) {
                1 -> releaseEntries(os)
                2 -> releaseAllEntries(os)
                3 -> putEntry(os)
                4 -> findEntry(os)
                else -> {
                    val registry = os[0] as EntryRegistry2
                    registry.entries.isEmpty()
                }
            }
        }

        private fun releaseEntries(os: Array<out Any?>): Any? {
            val registry = os[0] as EntryRegistry2
            val iterator = registry.entries.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                // The map is cleared only after the loop, so if a release throws, every entry
                // stays in the map.
                entry.key.touch()
                entry.value.release()
            }
            registry.entries.clear()
            return null
        }

        private fun putEntry(os: Array<out Any?>): Any? {
            val registry = os[0] as EntryRegistry2
            val bs = os[1] as ByteArray
            val x = os[2] as ReleasableKey
            val x1 = os[3] as ReleasableKey
            registry.entries[Key(bs, x)] = x1
            return null
        }

        private fun findEntry(os: Array<out Any?>): Any? {
            val registry = os[0] as EntryRegistry2
            val bs = os[1] as ByteArray
            // A null x returns null before any Key is built.
            val x = os[2] as ReleasableKey? ?: return null
            // The lookup key is closed again once the lookup is done.
            return Key(bs, x).use { registry.entries[it] }
        }

        private fun releaseAllEntries(os: Array<out Any?>): Any? {
            val registry = os[0] as EntryRegistry2
            dispatch(arrayOf(registry), -1238382761, 1238382762, System.identityHashCode(registry))
            return null
        }
    }

}
