/*
 * Wraps a new TextDecoder2 in BaseHolder, together with the caller's argument and
 * ModeTypeHolder.forTextDecoder().
 */
package com.nordarex.tsdk.crypto

class TextDecoderHolder(color: UpdateScopeArg) :
    BaseHolder<TextDecoder2>(
        color,
        ModeTypeHolder.forTextDecoder(),
        TextDecoder2()
    )
