package com.nordarex.tsdk.crypto

/** Which endpoint a PIN pad endpoint stands for by default. */
enum class EndpointRef {
    GLOBAL
}
