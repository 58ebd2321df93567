package com.nordarex.tsdk.crypto

/** The PIN pad type a [PadTypeSource] gives. */
interface Cipher
