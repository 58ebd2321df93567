package com.nordarex.tsdk.crypto

/** Key of the hidden drag-listener table entry a [ScrollAnimation] is built with; a plain value. */
enum class DragListenerHolder {
    DRAG_LISTENER;

    companion object {
        @JvmField val dragListener = DRAG_LISTENER
    }
}
