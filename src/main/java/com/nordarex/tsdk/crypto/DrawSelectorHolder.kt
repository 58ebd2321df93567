package com.nordarex.tsdk.crypto

/** The draw-selector setting a [SpacingHolder] carries. */
open class DrawSelectorHolder
