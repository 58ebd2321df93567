package com.nordarex.tsdk.crypto

abstract class BaseDecoder(source: ByteSource) : ByteKeyDecoder(source, byteArrayOf()) {

    init {
        if (source.size() != -1) {
            setBuffer(ByteArray(source.size()))
        }
    }

}
