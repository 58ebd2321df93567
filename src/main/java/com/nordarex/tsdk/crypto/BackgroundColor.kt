package com.nordarex.tsdk.crypto

import java.io.Serializable

/** The background colour a [MarqueeRepeatLimit] carries. */
open class BackgroundColor : Serializable
