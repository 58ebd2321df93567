package com.nordarex.tsdk.crypto

class ByteStoreHolder(color: UpdateScopeArg) :
    UpdateScope<FlagTable>(
        color,
        ModeTypeHolder.forFlagTable(), FlagTable()
    )
