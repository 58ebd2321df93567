/*
 * StyledText that also carries an optional bitmap and an integer code.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Bitmap
import android.graphics.Typeface

internal class IconText(
    text: String,
    size: Float,
    typeface: Typeface,
    val bitmap: Bitmap?,
    val code: Int,
) : StyledText(text, size, typeface)
