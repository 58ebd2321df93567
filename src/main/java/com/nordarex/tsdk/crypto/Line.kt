package com.nordarex.tsdk.crypto

/** One line a [Decorator] draws. */
interface Line
