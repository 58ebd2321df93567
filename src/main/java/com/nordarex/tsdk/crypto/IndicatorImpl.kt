package com.nordarex.tsdk.crypto

/** The plain [Indicator] [ClickIndicators.indicator] hands out. */
internal class IndicatorImpl : Indicator
