/*
 * Wraps a PinPadController in a BaseHolder with the default config and a new PinPadRequest.
 */
package com.nordarex.tsdk.crypto

class PinPadControllerAdapter(pinPadController: PinPadController) :
    BaseHolder<PinPadRequest>(pinPadController, HolderDefaults.defaultConfig(), PinPadRequest())
