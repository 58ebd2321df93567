package com.nordarex.tsdk.crypto

import android.graphics.Typeface

/** Plain holder of a font's encoded name, text size and typeface. */
open class FontBase(
    @JvmField val encrypted: String,
    @JvmField val textSize: Float,
    @JvmField val typeface: Typeface
)
