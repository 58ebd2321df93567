/*
 * Orders handles by their source id so that joined output has a stable order.
 */
package com.nordarex.tsdk.crypto

import kotlin.comparisons.compareValues

internal class HandleComparator: Comparator<SelectHandle> {
    override fun compare(o1: SelectHandle, o2: SelectHandle) = compareValues(o1.source.id, o2.source.id)
}
