/*
 * Sends each entry's binding value that the owner matches to a sink; invoke just calls copyTo.
 */
package com.nordarex.tsdk.crypto

internal class BindingCopier(
    private val entries: EntryList,
    private val owner: Owner,
) : (ValueSink) -> Unit {

    fun copyTo(sink: ValueSink) {
        for (entry in this.entries) {
            // Values the owner does not match never reach the sink.
            if (this.owner.matches(entry.binding.value)) {
                sink.set(entry.binding.value)
            }
        }
    }

    override fun invoke(p1: ValueSink) {
        this.copyTo(p1)
    }
}
