/*
 * Supplies the current time as a SessionConfig: now() hands itself to dispatch, which ignores its
 * three numbers and always returns a new Date.
 */
package com.nordarex.tsdk.crypto

import java.util.Date

object DateProvider : SessionConfig {
    @JvmStatic
    fun dispatch(`os`: Array<Any?>, selector: Int, offset: Int, salt: Int): Any? {
        return createDate(`os`)
    }

    private fun createDate(`os`: Array<Any?>): Any? {
        val `instance` = `os`[0] as DateProvider
        val date = Date()
        return date
    }

    override fun now(): Date = dispatch(arrayOf<Any?>(this), 1473341381, -1473341381, System.identityHashCode(this)) as Date
}
