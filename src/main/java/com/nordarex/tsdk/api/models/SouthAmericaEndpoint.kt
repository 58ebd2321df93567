package com.nordarex.tsdk.api.models

/**
 * Object representing the South America endpoint
 */
object SouthAmericaEndpoint : Endpoint()
