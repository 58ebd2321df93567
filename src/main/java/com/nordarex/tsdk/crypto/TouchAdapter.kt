package com.nordarex.tsdk.crypto

class TouchAdapter : BaseHolder<NameRegistry> {

    public constructor(callbacks: TouchCallbacks) : super(
        callbacks,
        TouchHandlers.defaultHandlers(),
        NameRegistry()
    )
}
