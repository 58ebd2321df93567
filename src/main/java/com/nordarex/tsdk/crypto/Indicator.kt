package com.nordarex.tsdk.crypto

/** A click indicator; [ClickIndicators.indicator] makes one. */
interface Indicator
