package com.nordarex.tsdk.crypto

/** The six-value container under the name the default-config factory uses. */
typealias SdkContainer = ScrollContainer
