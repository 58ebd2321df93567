/*
 * Exception type carrying only a message string passed to Exception.
 */
package com.nordarex.tsdk.crypto

class ReaderException(message: String) : Exception(message)
