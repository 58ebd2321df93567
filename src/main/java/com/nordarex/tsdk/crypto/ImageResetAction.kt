/*
 * Callable singleton whose one step calls resetImage on the passed DispatchController.
 */
package com.nordarex.tsdk.crypto

internal object ImageResetAction : (DispatchController) -> Unit {

    override fun invoke(controller: DispatchController) {
        controller.resetImage()
    }

}
