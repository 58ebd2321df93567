package com.nordarex.tsdk.crypto

/** Width class of the screen a view is laid out on. */
enum class ScreenSize { COMPACT, MEDIUM, EXPANDED }
