/*
 * Stateless singleton response tagged with ConfigFlags.CLOSE, carrying no data.
 */
package com.nordarex.tsdk.crypto

object ClosedResult : Response2(ConfigFlags.CLOSE)
