package com.nordarex.tsdk.crypto

class OtherDecoderProvider(
    color: DecoderConfig
) : BaseHolder<ResultSink>(

    color,
    Registry.resultSinkEntry(),
    ResultSink()
)
