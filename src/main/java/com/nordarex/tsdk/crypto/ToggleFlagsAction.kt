package com.nordarex.tsdk.crypto

/**
 * Marks a [DispatchController] as cancelled and not completed.
 */
internal class ToggleFlagsAction private constructor() : (DispatchController) -> Unit {

    override fun invoke(controller: DispatchController) {
        controller.setCancelled(true)
        controller.setCompleted(false)
    }

    companion object {
        /**
         * One shared instance; the private constructor prevents creating any other.
         */
        val INSTANCE = ToggleFlagsAction()
    }
}
