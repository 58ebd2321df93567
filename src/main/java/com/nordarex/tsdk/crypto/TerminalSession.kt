/*
 * A process-wide transaction queue kept in one in-memory list, where additions append at the end
 * and take drains from the front.
 */
package com.nordarex.tsdk.crypto

import java.util.ArrayList
import java.util.stream.Collectors

object TerminalSession : TransactionQueue {
    private val entries: MutableList<Transaction> = ArrayList()
    override fun take(size: Long?): List<Transaction> {
        // A size below the current count removes and returns that many from the front, so taking 2
        // of 5 leaves 3. A null size, or any size at or above the count, returns everything and
        // empties the queue.
        return size?.takeIf { it < entries.size }?.let {
            entries.stream().limit(it).collect(Collectors.toList()).toList().also {
                entries.subList(0, it.size).clear()
            }
        } ?: entries.toList()
        .also {
            entries.clear()
        }
    }

    override fun size() = entries.size

    override fun addAll(transactions: List<Transaction>) {
        entries.addAll(transactions)
    }

    override fun add(transaction: Transaction) {
        entries.add(transaction)
    }
}
