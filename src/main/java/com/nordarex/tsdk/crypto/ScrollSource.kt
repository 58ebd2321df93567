/*
 * Declares an empty sealed base type that holds no state or behaviour.
 */
package com.nordarex.tsdk.crypto

/**
 * Direct subclasses must be declared in this package and module.
 */
sealed class ScrollSource
