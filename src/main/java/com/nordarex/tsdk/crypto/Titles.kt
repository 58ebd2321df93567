package com.nordarex.tsdk.crypto

/** The layout direction a [ScrollContainer] is built with. */
enum class Titles { VERTICAL, HORIZONTAL }
