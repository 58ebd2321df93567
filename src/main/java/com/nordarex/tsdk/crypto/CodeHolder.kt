package com.nordarex.tsdk.crypto

/** A value that carries a numeric [code]. */
abstract class CodeHolder(val code: Int)
