package com.nordarex.tsdk.crypto

/** Another name of the hidden set table. */
typealias MaxWidthHelper = SetFactory
