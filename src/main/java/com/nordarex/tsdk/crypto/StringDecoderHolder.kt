package com.nordarex.tsdk.crypto

internal class StringDecoderHolder internal constructor(key: Context2) :
    BaseHolder<StringDecoder26>(key, Defaults.scope(), StringDecoder26())
