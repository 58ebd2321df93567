package com.nordarex.tsdk.crypto

/** A container's value range under the name some factories use: the same plain holder. */
typealias RangeSpec = ContainerRange

/** The same range under the name other factories use. */
typealias ValueRange = ContainerRange

/** Kind of a range under the name one factory uses. */
typealias RangeType = RangeKind
