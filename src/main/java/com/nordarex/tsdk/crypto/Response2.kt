package com.nordarex.tsdk.crypto

import java.io.Serializable

/** A response, tagged with the same flags as the request it answers. */
abstract class Response2(val flags: ConfigFlags) : Serializable
