package com.nordarex.tsdk.crypto

/** The masked PAN a [SecureChannel] encrypts card data for. */
class Mask
