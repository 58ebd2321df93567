/*
 * Stateless singleton request tagged with ConfigFlags.SESSION_ID, carrying no data.
 */
package com.nordarex.tsdk.crypto

object SessionIdRequest : RequestType(ConfigFlags.SESSION_ID)
