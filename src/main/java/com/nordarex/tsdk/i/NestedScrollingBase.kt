package com.nordarex.tsdk.i

/** Base of the results that carry text metrics parameters and a flag. */
open class NestedScrollingBase(val flag: Boolean, val params: TextMetricsParams)
