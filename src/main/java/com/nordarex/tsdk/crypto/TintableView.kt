package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.Terminal

/** A view the tint lambdas configure: terminal, visibility and bytes. */
interface TintableView {
    fun setTerminal(terminal: Terminal)
    fun setVisibility(visibility: TransitionVisibility)
    fun setBytes(bytes: ByteArray)

    companion object {
        /** The keys are ignored; args[1] selects the setter applied to args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            val target = args[0] as TintableView
            when (val value = args[1]) {
                is Terminal -> target.setTerminal(value)
                is TransitionVisibility -> target.setVisibility(value)
                else -> target.setBytes(value as ByteArray)
            }
            return null
        }
    }
}
