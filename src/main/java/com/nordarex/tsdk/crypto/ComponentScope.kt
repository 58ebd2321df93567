package com.nordarex.tsdk.crypto

/** The container modes under the name some factories use; they are [ContainerMode] values. */
typealias ComponentScope = ContainerMode
