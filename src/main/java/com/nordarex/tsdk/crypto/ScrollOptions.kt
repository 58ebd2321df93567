package com.nordarex.tsdk.crypto

/** The scroll container's default options, handed on as its mode; read by the hidden machinery. */
object ScrollOptions
