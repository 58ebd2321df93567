package com.nordarex.tsdk.crypto

/** The parameters a [BaseChannel] is opened with. */
interface ChannelParams
