/*
 * Holds a sequence number and UUID, linked by setNext to a following Node.
 */
package com.nordarex.tsdk.crypto

import java.util.UUID

class TransactionId(val sequence: Long, val uuid: UUID) : Node {
    /**
     * Stays null until setNext is called.
     */
    private var next: Node? = null

    override fun getNext(): Node? = next

    override fun setNext(node: Node?) {
        next = node
    }
}
