package com.nordarex.tsdk.crypto

/** The container some suppliers hand out under this name; it is a [ScrollContainer]. */
typealias ScrollHolder = ScrollContainer
