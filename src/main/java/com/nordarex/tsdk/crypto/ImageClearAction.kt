/*
 * Callable singleton that asks the passed DispatchController to reset its image.
 */
package com.nordarex.tsdk.crypto

internal object ImageClearAction : (DispatchController) -> Unit {

    override fun invoke(controller: DispatchController) {
        controller.resetImage()
    }

}
