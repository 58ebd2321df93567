package com.nordarex.tsdk.crypto

/** The kind of a dependency under the name some callers use; it is [DependencyKind]. */
typealias DependencyType = DependencyKind
