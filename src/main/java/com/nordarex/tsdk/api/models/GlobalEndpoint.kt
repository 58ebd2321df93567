package com.nordarex.tsdk.api.models

/**
 * Object representing the Global endpoint
 */
object GlobalEndpoint : Endpoint()
