package com.nordarex.tsdk.crypto

class SdkException(cause: Throwable? = null) : Exception(cause)
