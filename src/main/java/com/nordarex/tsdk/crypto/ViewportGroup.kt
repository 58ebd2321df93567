package com.nordarex.tsdk.crypto

import java.io.Serializable

/** Four pin-pad viewports, in the order PinPadStyleMapper reads them. */
data class ViewportGroup(
    val first: ViewportRect,
    val second: ViewportRect,
    val third: ViewportRect,
    val fourth: ViewportRect,
) : Serializable
