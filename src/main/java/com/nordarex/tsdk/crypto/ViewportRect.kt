package com.nordarex.tsdk.crypto

import java.io.Serializable

data class ViewportRect(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
) : Serializable
