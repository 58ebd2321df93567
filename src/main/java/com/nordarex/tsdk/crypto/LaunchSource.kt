package com.nordarex.tsdk.crypto

/** The header a launch request is built from (see PinPadLaunchRequestListener.payload). */
interface LaunchSource {
    fun firstTag(): Int
    fun secondTag(): Int
    fun defaultFirstParam(): Int
    fun defaultSecondParam(): Int
}
