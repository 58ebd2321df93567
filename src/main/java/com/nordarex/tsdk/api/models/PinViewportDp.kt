package com.nordarex.tsdk.api.models

/**
 * @property x The x coordinate of the PIN Pad location measured from the origin (left, top) of the screen.
 * @property y The y coordinate of the PIN Pad location measured from the origin (left, top) of the screen.
 * @property width The width of the PIN Pad in dp.
 * @property height The height of the PIN Pad in dp.
 */
class PinViewportDp(val x: Float, val y: Float, val width: Float, val height: Float)
