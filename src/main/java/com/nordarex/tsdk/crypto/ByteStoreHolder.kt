/*
 * Wraps a new FlagTable in BaseHolder, together with the caller's argument and
 * ModeTypeHolder.forFlagTable().
 */
package com.nordarex.tsdk.crypto

class ByteStoreHolder(color: UpdateScopeArg) :
    BaseHolder<FlagTable>(
        color,
        ModeTypeHolder.forFlagTable(), FlagTable()
    )
