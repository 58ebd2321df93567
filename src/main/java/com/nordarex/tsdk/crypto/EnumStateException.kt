/*
 * An IllegalStateException whose message is the given EnumState's ordinal as decimal text.
 */
package com.nordarex.tsdk.crypto

class EnumStateException(s: EnumState) : IllegalStateException(s.ordinal.toString())
