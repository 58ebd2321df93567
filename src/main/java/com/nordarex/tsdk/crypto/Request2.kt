package com.nordarex.tsdk.crypto

/** The settings a [PlaceableView] hands on as a request. */
class Request2(
    val flavor: Flavor,
    val qualifier: ValueQualifier,
    val flag7: Boolean,
    val flag6: Boolean,
    val flag3: Boolean,
    val byte6: Byte,
    val style: StyleSetting
)
