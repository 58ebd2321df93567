/*
 * Provides one shared Asia-Pacific Endpoint instance that adds no members.
 */
package com.nordarex.tsdk.api.models

object AsiaPacificEndpoint : Endpoint()
