package com.nordarex.tsdk.crypto

/** Base of the SDK's channels; holds the parameters it was opened with. */
abstract class BaseChannel(val params: ChannelParams)
