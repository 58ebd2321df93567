package com.nordarex.tsdk.i

import com.nordarex.tsdk.crypto.ProcessingTimeout

/**
 * Lambdas implement only onProcessingTimeout; write ignores data unless overridden.
 */
fun interface ScrollbarOverlay {

    /**
     * 写入数据，默认不做任何处理。
     *
     * @param data 原始字节数据
     */
    fun write(data: ByteArray) {
    }

    /**
     * 处理超时。
     *
     * @param timeout 处理超时
     */
    fun onProcessingTimeout(timeout: ProcessingTimeout)
}
