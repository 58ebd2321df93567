package com.nordarex.tsdk.crypto

/** A request the [Transport] executes. */
class Request3
