package com.nordarex.tsdk.api.models

/**
 * Object representing the Integration endpoint
 */
object IntegrationEndpoint : Endpoint()
