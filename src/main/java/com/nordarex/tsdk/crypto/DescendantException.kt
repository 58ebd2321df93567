package com.nordarex.tsdk.crypto

/** A key was to be derived from an empty secret. */
class DescendantException : IllegalStateException()
