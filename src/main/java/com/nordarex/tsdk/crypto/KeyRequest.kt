/*
 * Stateless singleton request tagged with ConfigFlags.KEY, carrying no data.
 */
package com.nordarex.tsdk.crypto

object KeyRequest : RequestType(ConfigFlags.KEY)
