package com.nordarex.tsdk.crypto

/** The mode a [StateReader] reports its request in. */
interface StateMode
