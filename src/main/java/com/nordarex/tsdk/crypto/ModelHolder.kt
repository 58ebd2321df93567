/*
 * Wraps a new EntryList in BaseHolder, together with the caller's argument and
 * ModeTypeHolder.forEntryList().
 */
package com.nordarex.tsdk.crypto

class ModelHolder(x: RotationHolder) :
    BaseHolder<EntryList>(
        x,
        ModeTypeHolder.forEntryList(),
        EntryList()
    )
