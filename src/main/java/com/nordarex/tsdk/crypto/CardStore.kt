/*
 * Hands BaseHolder the secure storage, the card store key and a fresh PinpadController.
 */
package com.nordarex.tsdk.crypto

class CardStore(storage: SecureStorage) : BaseHolder<PinpadController>(storage, StoreKeys.cardStoreKey(), PinpadController())
