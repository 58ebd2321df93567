package com.nordarex.tsdk.crypto

/** The set tables of the hidden machinery, as [SetFactory] holds them. */
typealias Sets = SetFactory
