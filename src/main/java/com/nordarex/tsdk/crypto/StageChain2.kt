package com.nordarex.tsdk.crypto

import java.io.Serializable

/**
 * Serializable holder of four [FloatQuad] values.
 */
class StageChain2(
    val first: FloatQuad,
    val second: FloatQuad,
    val third: FloatQuad,
    val fourth: FloatQuad,
) : Serializable {
    companion object {
        // Picks a component by the sum of the two keys, in the order PinPadStyleMapper reads them:
        // 0 first, 1 second, 3 third, 2 fourth.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            val chain = args[0] as StageChain2
            return when (first + second) {
                1 -> chain.second
                3 -> chain.third
                2 -> chain.fourth
                else -> chain.first
            }
        }
    }
}
