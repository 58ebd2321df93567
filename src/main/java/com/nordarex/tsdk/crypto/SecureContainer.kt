package com.nordarex.tsdk.crypto

/** The six-value container under the name the secure-container provider uses. */
typealias SecureContainer = ScrollContainer
