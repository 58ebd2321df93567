package com.nordarex.tsdk.api.callbacks

object ProceedPinPadLaunchRequest : HandlePinPadLaunchRequestResult()
