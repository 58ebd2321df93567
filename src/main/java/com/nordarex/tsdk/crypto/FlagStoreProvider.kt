/*
 * Supplies a BaseHolder of FlagStore built from the given StoreContext,
 * DecoderSettings.descriptor() and a new FlagStore.
 */
package com.nordarex.tsdk.crypto

class FlagStoreProvider(context: StoreContext) :
    BaseHolder<FlagStore>(context, DecoderSettings.descriptor(), FlagStore())
