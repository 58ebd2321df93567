package com.nordarex.tsdk.crypto

/**
 * Hands BaseHolder the terminal, the registry's lifecycle callback and a newly created
 * StringDecoder25.
 */
class DecoderFactory(terminal: TerminalContext) :
    BaseHolder<StringDecoder25>(terminal, ComponentRegistry.getLifecycleCallback(), StringDecoder25())
