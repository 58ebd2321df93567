package com.nordarex.tsdk.api.models

/**
 * Object representing the North America endpoint
 */
object NorthAmericaEndpoint : Endpoint()
