package com.nordarex.tsdk.crypto

/** The height setting a [PinPadStyleProfile] carries; nothing reads into it yet. */
class HeightInfo
