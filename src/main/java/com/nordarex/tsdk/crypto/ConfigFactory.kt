package com.nordarex.tsdk.crypto

object ConfigFactory {
    private var cache: Int = 1
    private var cache2: Int = 0

    init {
        val step = cache + 19
        cache2 = step % 128
    }

    @JvmStatic
    fun create(args: Array<Any?>, id: Int, key: Int, tag: Int): Any {
        val provider = args[0] as ConfigProvider
        val filter = args[1] as ConfigFilter
        val configuration = DefaultConfigResult(provider, filter)
        val step = cache + 79
        cache2 = step % 128
        return configuration
    }

    @JvmStatic
    fun create(source: ConfigProvider, encoder: ConfigFilter): ConfigResult =
        create(arrayOf(source, encoder), 623780777, -623780777, System.currentTimeMillis().toInt()) as ConfigResult

}
