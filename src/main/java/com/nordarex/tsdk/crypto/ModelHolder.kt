package com.nordarex.tsdk.crypto

class ModelHolder(x: RotationHolder) :
    UpdateScope<EntryList>(
        x,
        ModeTypeHolder.forEntryList(),
        EntryList()
    )
