/*
 * Declares an adapter over BaseHolder typed to DerSequence2, built from either source type with
 * the same binder value and a new DerSequence2.
 */
package com.nordarex.tsdk.crypto

class DetailsFieldAdapter : BaseHolder<com.nordarex.tsdk.crypto.DerSequence2> {
    constructor(source: PrimarySource) : super(source, CustomItemBinder.getHolderValue(), com.nordarex.tsdk.crypto.DerSequence2())
    constructor(source: AlternateSource) : super(source, CustomItemBinder.getHolderValue(), com.nordarex.tsdk.crypto.DerSequence2())
}
