package com.nordarex.tsdk.crypto

class TextDecoderHolder(color: UpdateScopeArg) :
    UpdateScope<TextDecoder2>(
        color,
        ModeTypeHolder.forTextDecoder(),
        TextDecoder2()
    )
