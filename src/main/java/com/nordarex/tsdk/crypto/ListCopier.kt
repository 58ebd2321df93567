/*
 * Copies a list of Item into a new ItemCollection via addAll. copyItems wraps the list in an array
 * for dispatchCopy, which ignores its Int arguments, and casts the result back.
 */
package com.nordarex.tsdk.crypto

import java.util.AbstractCollection

private var stateA = 0
private var stateB = 1

fun dispatchCopy(os: Array<Any?>, selector: Int, check: Int, noise: Int): Any {
    val items = os[0] as List<*>
    val collection: AbstractCollection<Item> = ItemCollection()
    @Suppress("UNCHECKED_CAST")
    collection.addAll(items as Collection<Item>)

    val state = stateA
    // Doubling (state or 0x60) and subtracting (state xor 0x60) gives state + 0x60, so step is
    // stateA + 95, and stateB becomes 95 from the initial 0.
    val step = ((state or 0x60) shl 1) - (state xor 0x60) - 1
    stateB = step % 128

    return collection
}

fun copyItems(list: List<Item>): ItemCollection {
    return dispatchCopy(arrayOf<Any?>(
        list
    ), 1170842924, -1170842924, System.currentTimeMillis().toInt()) as ItemCollection
}
