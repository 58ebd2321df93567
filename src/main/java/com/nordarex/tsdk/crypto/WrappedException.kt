/*
 * Wraps any throwable as its cause, and the message comes from that cause's toString.
 */
package com.nordarex.tsdk.crypto

class WrappedException(throwable: Throwable) : Exception(throwable)
