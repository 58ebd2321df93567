/*
 * Passes its encrypted string, text size and typeface unchanged to FontBase.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Typeface

class DecodedFont(
    encrypted: String,
    textSize: Float,
    typeface: Typeface
) : FontBase(encrypted, textSize, typeface)
