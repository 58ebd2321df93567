package com.nordarex.tsdk.crypto

/** The fits-system-windows setting a [SpacingHolder] carries. */
open class FitsWindowsHolder
