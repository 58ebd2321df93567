package com.nordarex.tsdk.crypto

/** The container descriptor under the name the encoded container factories use; it is a [ContainerDescriptor]. */
typealias EncryptedContainer = ContainerDescriptor
