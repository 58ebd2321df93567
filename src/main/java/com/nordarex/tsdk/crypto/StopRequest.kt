/*
 * Stateless singleton request tagged with ConfigFlags.STOP, carrying no data.
 */
package com.nordarex.tsdk.crypto

object StopRequest : RequestType(ConfigFlags.STOP)
