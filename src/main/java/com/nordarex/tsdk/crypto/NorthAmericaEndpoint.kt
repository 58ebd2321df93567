/*
 * Declares a stateless singleton endpoint whose behavior comes entirely from RegionEndpoint.
 */
package com.nordarex.tsdk.crypto

object NorthAmericaEndpoint : RegionEndpoint()
