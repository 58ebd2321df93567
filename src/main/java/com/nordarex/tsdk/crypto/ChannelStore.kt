/*
 * Hands BaseHolder the storage, the channel store key and a fresh ChunkedCipher.
 */
package com.nordarex.tsdk.crypto

class ChannelStore(storage: Storage) : BaseHolder<ChunkedCipher>(storage, StoreKeys.channelStoreKey(), ChunkedCipher())
