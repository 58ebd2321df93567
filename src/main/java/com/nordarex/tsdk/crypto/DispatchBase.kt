package com.nordarex.tsdk.crypto

open class DispatchBase(val code: Int, message: String? = null) : Exception(message)
