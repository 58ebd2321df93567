package com.nordarex.tsdk.api.models

/**
 * Object representing the South Pacific endpoint
 */
object SouthPacificEndpoint : Endpoint()
