package com.nordarex.tsdk.crypto

/** The card group container [ContainerSupplier10] builds has the [ScrollContainer] shape. */
typealias CardGroup = ScrollContainer
