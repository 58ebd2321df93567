package com.nordarex.tsdk.crypto

class CardStore(storage: SecureStorage) : UpdateScope<PinpadController>(storage, StoreKeys.cardStoreKey(), PinpadController())
