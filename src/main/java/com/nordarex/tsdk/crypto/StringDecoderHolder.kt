/*
 * Wraps a new StringDecoder26 in a holder bound to the given key and the default scope.
 */
package com.nordarex.tsdk.crypto

internal class StringDecoderHolder internal constructor(key: KeyContext) :
    BaseHolder<StringDecoder26>(key, Defaults.scope(), StringDecoder26())
