/*
 * Singleton response type that passes the FLOAT_RESULT flag to its Response2 base.
 */
package com.nordarex.tsdk.crypto

object FloatResult : Response2(ConfigFlags.FLOAT_RESULT)
