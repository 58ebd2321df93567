package com.nordarex.tsdk.i

/**
 * 持有一个 [ContentInset] 值的容器。
 *
 * @property inset 持有的值
 */
class ContentInsetHolder(private val inset: ContentInset) : InsetHolderBase() {

    /** 当前持有的值 */
    val contentInset: ContentInset
        get() = inset
}
