package com.nordarex.tsdk.crypto

/** Thrown by [TextCipher] when the session has to be loaded but no binding is stored. */
class BindingMissingException : Exception()
