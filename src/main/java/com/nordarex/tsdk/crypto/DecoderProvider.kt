package com.nordarex.tsdk.crypto

class DecoderProvider(
    color: DecoderConfig
) : BaseHolder<StringDecoder22>(

    color,
    Registry.decoderEntry(),
    StringDecoder22()
)
