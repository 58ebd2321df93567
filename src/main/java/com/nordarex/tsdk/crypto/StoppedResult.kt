/*
 * Stateless singleton response tagged with ConfigFlags.STOP, carrying no data.
 */
package com.nordarex.tsdk.crypto

object StoppedResult : Response2(ConfigFlags.STOP)
