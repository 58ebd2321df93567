/*
 * Singleton response type that passes the PROCESS_RESULT flag to its Response2 base.
 */
package com.nordarex.tsdk.crypto

object ProcessResult : Response2(ConfigFlags.PROCESS_RESULT)
