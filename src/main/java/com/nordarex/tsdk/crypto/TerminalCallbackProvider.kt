package com.nordarex.tsdk.crypto

object TerminalCallbackProvider {
    private var flowSeed: Int = 1
    private var flowState: Int = 0

    init {
        val seed = flowSeed
        val value = ((((seed xor 0x47) or (seed and 0x47)) shl 1)
                - (-((seed.inv() and 0x47) or (seed and 0x47.inv()))).inv() - 1)
        flowState = value % 128
    }

    @JvmStatic
    fun dispatch(args: Array<Any?>, key1: Int, key2: Int, key3: Int): Any {
        return newCallback(args)
    }

    private fun newCallback(args: Array<Any?>): Any {
        val callback = TerminalCallbackKt()
        val seed = flowSeed
        val low = seed and 0x11
        val high = -(-((seed xor 0x11) or low))
        val value = (low xor high) + ((high and low) shl 1)
        flowState = value % 128
        if (value % 2 == 0) {
            return callback
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun create(): TerminalEventHandler {
        return dispatch(arrayOf(), -1436501702, 1436501702, System.currentTimeMillis().toInt()) as TerminalEventHandler
    }
}
