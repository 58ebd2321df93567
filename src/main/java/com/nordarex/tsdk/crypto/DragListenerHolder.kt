package com.nordarex.tsdk.crypto

/** The drag-listener key a [ScrollAnimation] is built with is [HierarchyListener]'s. */
typealias DragListenerHolder = HierarchyListener
