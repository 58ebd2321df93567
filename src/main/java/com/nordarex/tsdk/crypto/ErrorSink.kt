package com.nordarex.tsdk.crypto

/** Where a parser or subscription reports its errors. */
interface ErrorSink
