/*
 * Routes the handler's two entry points, execute and registry, through one static selector that
 * either returns the injected EntryRegistry2 or runs computeResult. computeResult runs two
 * KeyContext checks and one EntryRegistry2 check, then either binds the request options through
 * the executor or resolves with the context and keys alone. The companion fields padding and
 * counter are shared by every instance and rewritten on each path with small additions kept below
 * 128.
 */
package com.nordarex.tsdk.crypto

abstract class AbstractSessionHandler(
    context: KeyContext,
    executorSource: ExecutorSource,
    dispatcher: ReflectiveDispatcher,
    component: ComponentRef,
    private val entryRegistry: EntryRegistry2
) :
    CoroutineTask<KeyContext, ReflectiveDispatcher>(context, executorSource, dispatcher, component) {

    companion object {
        /**
         * Starts at 1, so a first registry call sets counter to 64 and then to 6.
         */
        private var padding = 1
        private var counter = 0

        @JvmStatic
        fun dispatch(args: Array<Any?>, a: Int, b: Int, c: Int): Any? {
            // Selects between the registry accessor and computeResult from the three key arguments
            val nA = a.inv()
            val nB = b.inv()
            val nC = c.inv()
            val nCA = (c or a).inv()
            // The whole sum reduces bit by bit to a + b, with c dropping out, so only a + b equal
            // to 1 returns the registry: registry() passes 630426144 and -630426143 (sum 1), while
            // execute passes 1794380550 and its negation (sum 0) and reaches computeResult.
            return if (a * -519 + b * 521 + ((b or c).inv() or (nA or nB or nC).inv()) * 520 + ((nB or nC).inv() or nCA) * -1040 + (((a or nB).inv()) or ((nA or nC).inv()) or nCA) * 520 != 1) {
                computeResult(args)
            } else {
                val handler = args[0] as AbstractSessionHandler
                val t0 = padding
                val t1 = t0 + 64 - 1
                counter = t1 % 128
                val t2 = t1 % 2
                val registry = handler.entryRegistry
                val t3 = t0 and 5
                val t4 = (t0 xor 5) or t3
                val t5 = (t3 xor t4) + ((t4 and t3) shl 1)
                counter = t5 % 128
                val t6 = t5 % 2
                registry
            }
        }

        /**
         * Expects args[0] to be the handler and args[1] its RequestOptions; other types fail the
         * casts with ClassCastException.
         */
        private fun computeResult(args: Array<Any?>): Any? {
            val handler = args[0] as AbstractSessionHandler
            val options = args[1] as RequestOptions
            val t0 = counter
            val t1 = (t0 xor 35) + ((t0 and 35) shl 1)
            padding = t1 % 128
            val t2 = t1 % 2
            val ctx = handler.context()
            // Options are bound only when both context checks are true and the registry check is
            // false; every other outcome falls through to resolve below.
            if (KeyContext.dispatch(arrayOf<Any?>(ctx), 1800171689, -1800171685, System.identityHashCode(ctx)) as Boolean) {
                val t3 = padding
                val t4 = (t3 xor 116) + ((t3 and 116) shl 1) - 0 - 1
                counter = t4 % 128
                val t5 = t4 % 2
                val ctx2 = handler.context()
                if (KeyContext.dispatch(arrayOf<Any?>(ctx2), 1991696839, -1991696839, System.identityHashCode(ctx2)) as Boolean) {
                    val t6 = padding
                    val t7 = t6 and 27
                    val t8 = -(-((t6 xor 27) or t7))
                    val t9 = (t7 and t8) + (t8 or t7)
                    counter = t9 % 128
                    val t10 = t9 % 2
                    val registry = handler.entryRegistry
                    if (!(EntryRegistry2.dispatch(arrayOf<Any?>(registry), 1547171673, -1547171673, System.identityHashCode(registry)) as Boolean)) {
                        val t11 = padding
                        val t12 = t11 and 105
                        val t13 = -(-((t11 xor 105) or t12))
                        val t14 = (t12 and t13) + (t13 or t12)
                        counter = t14 % 128
                        val bound: EventResult
                        if (t14 % 2 != 0) {
                            bound = handler.executor().bind(handler.context(), handler.keys(), options)
                            val t15 = 7 / 0
                        } else {
                            bound = handler.executor().bind(handler.context(), handler.keys(), options)
                        }
                        return bound
                    }
                }
            }
            // Reached when either context check is false or the registry check is true; the
            // options are not passed on here.
            val result = handler.executor().resolve(handler.context(), handler.keys())
            val t16 = padding
            val t17 = (t16 xor 64) + ((t16 and 64) shl 1)
            // (x and -1) + (x or -1) equals x - 1, so counter ends as padding + 63, reduced mod
            // 128.
            val t18 = (t17 and 0.inv()) + (t17 or -1)
            counter = t18 % 128
            val t19 = t18 % 2
            return result
        }
    }

    /**
     * The identity hash in the third slot does not affect which path runs; only the first two
     * arguments decide.
     */
    final override fun execute(options: RequestOptions): EventResult {
        return dispatch(arrayOf<Any?>(this, options), 1794380550, -1794380550, System.identityHashCode(this)) as EventResult
    }

    protected fun registry(): EntryRegistry2 {
        return dispatch(arrayOf<Any?>(this), 630426144, -630426143, System.identityHashCode(this)) as EntryRegistry2
    }
}
