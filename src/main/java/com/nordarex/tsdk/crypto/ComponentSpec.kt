package com.nordarex.tsdk.crypto

/** The same six-part container entry as [ContainerSpec], under the name its factories use. */
typealias ComponentSpec = ContainerSpec
