/*
 * Groups four dp viewports: a transaction and a PIN pad area for portrait, and the same pair for
 * landscape.
 */
package com.nordarex.tsdk.api.models

class PinViewports(
    val transactionPortrait: PinViewportDp,
    val pinPadPortrait: PinViewportDp,
    val transactionLandscape: PinViewportDp,
    val pinPadLandscape: PinViewportDp
)
