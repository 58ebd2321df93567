package com.nordarex.tsdk.crypto

/**
 * Sealed Exception, so direct subclasses must live in this package and module.
 */
sealed class AuthorizationGrant : Exception()
