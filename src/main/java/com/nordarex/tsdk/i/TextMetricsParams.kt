package com.nordarex.tsdk.i

/** The text metrics parameters a [NestedScrollingBase] carries. */
interface TextMetricsParams
