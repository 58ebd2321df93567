package com.nordarex.tsdk.crypto

class ChannelStore(storage: Storage) : UpdateScope<ChunkedCipher>(storage, StoreKeys.channelStoreKey(), ChunkedCipher())
