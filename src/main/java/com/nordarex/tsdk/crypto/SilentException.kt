/*
 * A single shared Exception object, built with no message or cause.
 */
package com.nordarex.tsdk.crypto

object SilentException : Exception()
