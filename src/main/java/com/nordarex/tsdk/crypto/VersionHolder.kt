package com.nordarex.tsdk.crypto

/** The version setting a [SpacingHolder] carries. */
open class VersionHolder
