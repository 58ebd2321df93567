package com.nordarex.tsdk.api.callbacks

interface PinPadLaunchRequestListener {
    fun onPinPadLaunchRequest(): HandlePinPadLaunchRequestResult
}
