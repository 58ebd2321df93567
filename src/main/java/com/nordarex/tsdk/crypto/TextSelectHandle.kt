package com.nordarex.tsdk.crypto

/** Opaque handle of a text selection that the hidden machinery hands out. */
interface TextSelectHandle
