package com.nordarex.tsdk.crypto

/**
 * Binds a KeyContext to the shared key handle and a fresh CipherStrings through BaseHolder.
 */
class SessionRequest(context: KeyContext) :
    BaseHolder<CipherStrings>(context,
        ContainerHolder.keyHandle(),
        CipherStrings()
    )
