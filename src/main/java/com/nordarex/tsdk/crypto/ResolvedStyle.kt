package com.nordarex.tsdk.crypto

/** A pin pad style with every default filled in: colours, sizes in pixels, texts and icon bytes. */
data class ResolvedStyle(
    val buttonBgColor: Int,
    val buttonTextColor: Int,
    val progressColor: Int,
    val numberTextSize: Float,
    val buttonTextSize: Float,
    val iconTextSpacing: Int,
    val enterText: String,
    val clearText: String,
    val cancelText: String,
    val enterIcon: ByteArray?,
    val clearIcon: ByteArray?,
    val cancelIcon: ByteArray?,
    val autoDensity: Float,
    val immersiveMode: Int,
)
