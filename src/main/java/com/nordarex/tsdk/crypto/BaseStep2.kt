/*
 * Binds CoroutineTask's type parameters to PinPadSession6 and CipherEngine and passes all four
 * constructor values to it unchanged.
 */
package com.nordarex.tsdk.crypto

abstract class BaseStep2(
    session: PinPadSession6,
    binding: CallbackBinding,
    processor: CipherEngine,
    component: Component
) : CoroutineTask<PinPadSession6, CipherEngine>(session, binding, processor, component)
