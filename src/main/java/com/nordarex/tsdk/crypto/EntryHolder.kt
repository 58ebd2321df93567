/*
 * Wraps an Entry array and returns it by passing this holder through a static companion lookup.
 */
package com.nordarex.tsdk.crypto

class EntryHolder(private val entries: Array<Entry>) : Holder {
    fun getEntriesArray(): Array<Entry> {
        @Suppress("UNCHECKED_CAST")
        return tagEntries(arrayOf<Any?>(this), 1712720038, -1712720038, System.identityHashCode(this)) as Array<Entry>
    }

    companion object {
        @JvmStatic
        fun tagEntries(holder: Array<Any?>, leftHash: Int, rightHash: Int, hash: Int): Any {
            // The first element must be an EntryHolder, or the cast throws.
            return (holder[0] as EntryHolder).entries
        }
    }
}
