package com.nordarex.tsdk.crypto

/** A value a decoder property resolves to. */
class ResolvedValue
