/*
 * Pairs a handle source with optional text, and joins handles into one string sorted by source id.
 */
package com.nordarex.tsdk.crypto

internal class SelectHandle(
    val source: HandleSource,
    val text: String? = null,
    val flag: Boolean = text == null) {

    companion object {
        fun join(handles: Iterable<SelectHandle>) =
            handles.toList().sortedWith(HandleComparator()).joinToString("", transform = HandleMapper)

        /**
         * A handle with id 7 and no text gives "#7.1.", because flag defaults to true when text is
         * null.
         */
        fun format(handle: SelectHandle) = "#${handle.source.id}.${if (handle.flag) 1 else 0}.${handle.text ?: ""}"
    }
}
