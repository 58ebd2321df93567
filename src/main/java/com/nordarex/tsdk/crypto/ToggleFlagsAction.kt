package com.nordarex.tsdk.crypto

/**
 * Marks a [ResultSink] as cancelled and not completed.
 */
internal class ToggleFlagsAction private constructor() : (ResultSink) -> Unit {

    override fun invoke(controller: ResultSink) {
        controller.setCancelled(true)
        controller.setComplete(false)
    }

    companion object {
        /**
         * One shared instance; the private constructor prevents creating any other.
         */
        val INSTANCE = ToggleFlagsAction()
    }
}
