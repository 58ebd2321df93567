/*
 * Stateless singleton request tagged with ConfigFlags.CONNECT, carrying no data.
 */
package com.nordarex.tsdk.crypto

object EmptyMarkerH : RequestType(ConfigFlags.CONNECT)
