package com.nordarex.tsdk.crypto

/** The gesture exclusion areas a screen descriptor carries. */
interface GestureExclusionRects
