/*
 * Stateless singleton response tagged with ConfigFlags.CONNECT, carrying no data.
 */
package com.nordarex.tsdk.crypto

object ConnectedResult : Response2(ConfigFlags.CONNECT)
