package com.nordarex.tsdk.crypto

class SessionRequest(context: Context2) :
    BaseHolder<CipherStrings>(context,
        ContainerHolder.keyHandle(),
        CipherStrings()
    )
