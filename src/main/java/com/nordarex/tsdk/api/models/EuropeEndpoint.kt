package com.nordarex.tsdk.api.models

/**
 * Object representing the Europe endpoint
 */
object EuropeEndpoint : Endpoint()
