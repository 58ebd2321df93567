package com.nordarex.tsdk.crypto

/** The container descriptor under the name the component factories use; it is a [ContainerDescriptor]. */
typealias ComponentDescriptor = ContainerDescriptor
