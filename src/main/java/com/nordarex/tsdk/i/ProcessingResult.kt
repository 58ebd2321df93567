/*
 * Wraps the given TextMetricsParams in a NestedScrollingBase, passing true as its flag.
 */
package com.nordarex.tsdk.i

class ProcessingResult(
    params: TextMetricsParams,
) : NestedScrollingBase(true, params)
