package com.nordarex.tsdk.api.callbacks

object CancelPinPadLaunchRequest : HandlePinPadLaunchRequestResult()
