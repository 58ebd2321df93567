package com.nordarex.tsdk.crypto

/** A response the [Transport] returns. */
class Response3
