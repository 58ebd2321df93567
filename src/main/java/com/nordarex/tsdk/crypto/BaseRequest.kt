/*
 * Binds SuspendableBase's type parameters to PinPadSession6 and CipherEngine and passes all three
 * constructor values to it.
 */
package com.nordarex.tsdk.crypto

abstract class BaseRequest(
    session: PinPadSession6,
    binding: CallbackBinding,
    processor: CipherEngine
) : SuspendableBase<PinPadSession6, CipherEngine>(session, binding, processor)
