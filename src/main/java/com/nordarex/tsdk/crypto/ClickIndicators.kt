/*
 * Static factory that returns a new IndicatorImpl, typed as Indicator, on every call.
 */
package com.nordarex.tsdk.crypto

internal object ClickIndicators {

    @JvmStatic
    internal fun indicator(): Indicator = IndicatorImpl()
}
