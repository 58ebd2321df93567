package com.nordarex.tsdk.crypto

import android.graphics.Rect

/** The geometry of a PIN keypad: its key areas, its size and offsets, its key size and spacing, and its options. */
interface KeypadLayout {
    fun rightRect(left: Int, top: Int): Rect

    fun leftRect(left: Int, top: Int): Rect

    fun layoutWidth(): Int

    fun layoutHeight(): Int

    fun offsetX(): Int

    fun offsetY(): Int

    fun keyHeight(): Float

    fun keyWidth(): Float

    fun keySpacing(): Int

    fun keypadOptions(): KeypadOptions
}
