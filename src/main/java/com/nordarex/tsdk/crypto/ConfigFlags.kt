package com.nordarex.tsdk.crypto

import java.io.Serializable

/** The flags every [RequestType] carries; its callers read no member of it. */
open class ConfigFlags : Serializable
