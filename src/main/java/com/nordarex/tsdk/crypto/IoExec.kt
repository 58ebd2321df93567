package com.nordarex.tsdk.crypto

/** Marker of the SDK's holders that an I/O step runs against. */
interface IoExec
