package com.nordarex.tsdk.crypto

/** The model an appearance holder hands out for a handle mapper. */
interface NestedModel
