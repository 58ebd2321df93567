package com.nordarex.tsdk.crypto

/** The color value a [ConfigBinding] holds. */
class BindingColor
