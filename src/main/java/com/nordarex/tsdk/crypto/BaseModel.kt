package com.nordarex.tsdk.crypto

/** Supertype of the SDK's event models (BaseCipher); its callers use no member of it. */
abstract class BaseModel
