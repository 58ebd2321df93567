package com.nordarex.tsdk.crypto

/** A kind and its two bounds, as [DependencySpec] holds them. */
typealias AttributeSpec = DependencySpec
