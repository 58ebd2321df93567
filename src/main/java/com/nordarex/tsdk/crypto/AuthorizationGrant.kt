package com.nordarex.tsdk.crypto

/**
 * Its subclasses are Java classes that pass null (no state) to this constructor.
 */
abstract class AuthorizationGrant(marker: Any?) : Exception()
