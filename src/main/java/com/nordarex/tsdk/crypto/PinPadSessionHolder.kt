/*
 * Binds a PinPadSession4 to a base holder with a fresh ResultHandler.
 */
package com.nordarex.tsdk.crypto

class PinPadSessionHolder(
    session: PinPadSession4
) : BaseHolder<ResultHandler>(session, Keys.holderKey(), ResultHandler())
