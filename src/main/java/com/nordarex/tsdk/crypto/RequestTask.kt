/*
 * Binds a KeypadCodec and PaddingSource.get() to the given controller through BaseHolder.
 */
package com.nordarex.tsdk.crypto

class RequestTask(context: PinPadController) :
    BaseHolder<KeypadCodec>(context, PaddingSource.get(), KeypadCodec())
