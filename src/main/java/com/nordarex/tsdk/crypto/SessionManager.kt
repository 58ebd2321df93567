/*
 * Builds a TransactionHandler2 from the manager's context and display settings plus a given
 * executor and lifecycle. Both create() and newHandler() route through dispatch, whose branch
 * depends only on selector plus offset. create() sends a sum of 0, which goes to createHandler,
 * and createHandler re-enters dispatch with a sum of 1, which constructs the handler. Each create
 * call therefore makes exactly one new handler.
 */
package com.nordarex.tsdk.crypto

import android.content.Context

class SessionManager(
    private val context: Context,
    private val settings: CurrencyDisplaySettings
) : Transformer2 {
    /**
     * The handler built in dispatch is returned here cast to TerminalSession2.
     */
    override fun create(corpus: TransactionRunner, source: Lifecycle2): TerminalSession2 {
        return dispatch(arrayOf<Any?>(this, corpus, source), -1013105985, 1013105985, System.identityHashCode(this)) as TerminalSession2
    }

    private fun newHandler(
        executor: TransactionRunner,
        lifecycle: Lifecycle2
    ): TransactionHandler2 {
        return dispatch(arrayOf<Any?>(this, executor, lifecycle), -780320654, 780320655, System.identityHashCode(this)) as TransactionHandler2
    }

    companion object {
        // The condition reduces to selector + offset: 1 builds the handler directly,
        // any other value goes through createHandler.
        @JvmStatic
        fun dispatch(`os`: Array<Any?>, selector: Int, offset: Int, salt: Int): Any? {
            return if ((selector * -464 + offset * -929 + ((((offset or salt).inv()) or (selector.inv())) * -465) + ((offset or ((salt or (selector.inv())).inv())) * 930) + ((((selector.inv()) or (salt or offset))) * 465)) != 1) {
                createHandler(`os`)
            } else {
                val `instance` = `os`[0] as SessionManager
                val executor = `os`[1] as TransactionRunner
                val lifecycle = `os`[2] as Lifecycle2
                TransactionHandler2(`instance`.context, `instance`.settings, executor, lifecycle)
            }
        }

        private fun createHandler(`os`: Array<Any?>): Any? {
            val `instance` = `os`[0] as SessionManager
            val executor = `os`[1] as TransactionRunner
            val lifecycle = `os`[2] as Lifecycle2
            // The salt is the instance's identity hash; it does not affect the branch, so any
            // value reaches the constructor.
            return dispatch(arrayOf<Any?>(`instance`, executor, lifecycle), -780320654, 780320655, System.identityHashCode(`instance`)) as TransactionHandler2
        }
    }
}
