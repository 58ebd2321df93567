/*
 * Wraps a token string as a TokenValue. The constructor stores the string, runs TokenFormat.check
 * on it and then calls the shared dispatch, and getToken reads the string back through that same
 * dispatch. dispatch folds its selector, offset and extra arguments into one integer expression. A
 * result other than 1 returns the stored token; a result of exactly 1 throws SdkException 1005
 * unless the token has ten characters, and otherwise returns null.
 */
package com.nordarex.tsdk.crypto

class CardToken(token: String) : TokenValue() {

    private val token: String

    init {
        // The field is assigned before any dispatch call because both branches of dispatch read
        // it.
        this.token = token
        TokenFormat.check(token)
        dispatch(arrayOf<Any?>(this), 1867690744, -1867690743, System.identityHashCode(this))
    }

    fun getToken(): String =
        dispatch(arrayOf<Any?>(this), 1206137328, -1206137328, System.identityHashCode(this)) as String

    private fun validate() {
        dispatch(arrayOf<Any?>(this), 1867690744, -1867690743, System.identityHashCode(this))
    }

    companion object {

        // Selects, from the opaque selector arguments, between the length check and reading the token.
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, offset: Int, extra: Int): Any? {
            val notSelector = selector.inv()
            val mixed = notSelector or offset
            val notExtra = extra.inv()
            return if (selector * 755 + offset * -753
                + (mixed.inv() or (notSelector or extra).inv() or (offset or extra).inv()) * -754
                + ((selector or notExtra or offset).inv() or (mixed or extra).inv()) * -754
                + (notSelector or notExtra) * 754 != 1) {
                readToken(args)
            } else {
                val configRef = args[0] as CardToken
                if (configRef.token.length != 10) throw SdkException(1005, configRef.token)
                null
            }
        }

        private fun readToken(args: Array<Any?>): Any? = (args[0] as CardToken).token
    }
}
