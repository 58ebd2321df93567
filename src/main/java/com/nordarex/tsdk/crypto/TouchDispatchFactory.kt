/*
 * Wraps a TouchSource in a DecoderHandle whose action is a TouchDispatchLambda.
 */
package com.nordarex.tsdk.crypto

internal object TouchDispatchFactory : (TouchSource) -> DecoderHandle {

    override fun invoke(listener: TouchSource): DecoderHandle {
        return DecoderHandle(TouchDispatchLambda(listener))
    }
}
