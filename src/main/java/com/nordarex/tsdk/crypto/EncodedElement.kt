package com.nordarex.tsdk.crypto

/** One element read from an encoded stream. */
interface EncodedElement
