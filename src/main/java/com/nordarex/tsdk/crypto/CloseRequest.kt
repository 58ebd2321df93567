/*
 * Stateless singleton request tagged with ConfigFlags.CLOSE, carrying no data.
 */
package com.nordarex.tsdk.crypto

object CloseRequest : RequestType(ConfigFlags.CLOSE)
