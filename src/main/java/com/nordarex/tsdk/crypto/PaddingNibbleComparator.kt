package com.nordarex.tsdk.crypto

import kotlin.comparisons.compareValues

// Orders entries by the low four bits of their tag.
class PaddingNibbleComparator<T> : Comparator<T>{
    /**
     * Only tag bits 0-3 count: 0x12 and 0x22 both compare as 2.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as TaggedEntry).tag() and 0xF, (b as TaggedEntry).tag() and 0xF)
}
