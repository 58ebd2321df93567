package com.nordarex.tsdk.crypto

/** A record handed to CallbackHub's record callback; its callers use no member of it. */
abstract class AbstractRecord
