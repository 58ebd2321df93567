package com.nordarex.tsdk.api.callbacks

sealed class HandlePinPadLaunchRequestResult
