package com.nordarex.tsdk.crypto

/** What a cancelled transaction's invocation points at; callers only hand it on. */
interface InvocationTarget
