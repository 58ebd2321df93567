package com.nordarex.tsdk.crypto

import android.graphics.Typeface

internal open class StyledText(val text: String, val size: Float, val typeface: Typeface)
