package com.nordarex.tsdk.crypto

/** How the device answered a request. */
enum class DeviceResponseEnum {
    SUCCESS,
    BUSY,
    ERROR,
}
