/*
 * Keeps two queues, one of Spacing values and one of BaseHandler values, and lets coroutines
 * suspend until an element can be taken from either. Each public member packs the instance and its
 * arguments into an array and calls __dispatch with a fixed pair of codes plus the identity hash.
 * __dispatch then runs one private Impl function in the companion. Adding a single spacing goes
 * through the bulk-add path. clearBuffers clears both queues and clearAll cancels them.
 */
package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class TextLayoutHelper {
    /**
     * Filled by addSpacing and addSpacings, drained by takeSpacing.
     */
    private val spacings: ChannelBuffer<Spacing> = ChannelBuffer()
    /**
     * Filled by addHandler, drained by takeHandler.
     */
    private val handlers: ChannelBuffer<BaseHandler> = ChannelBuffer()


    /**
     * Evaluated by calling the other two Boolean checks through the dispatcher, rather than by
     * reading the queues here.
     */
    val hasHandlers: Boolean
        get() {
            val _args = arrayOf<Any?>(this)
            return __dispatch(_args, -147108672, 147108680, System.identityHashCode(this)) as Boolean
        }


    private fun addSpacings(hctList: List<Spacing>) {
        val _args = arrayOf<Any?>(this, hctList)
        __dispatch(_args, 1715266742, -1715266741, System.identityHashCode(this))
    }


    private fun isReady(): Boolean {
        val _args = arrayOf<Any?>(this)
        return __dispatch(_args, 148366292, -148366285, System.identityHashCode(this)) as Boolean
    }

    fun addSpacing(spacing: Spacing) {
        val _args = arrayOf<Any?>(this, spacing)
        __dispatch(_args, -897365046, 897365046, System.identityHashCode(this))
    }


    /**
     * The continuation goes to the dispatcher, which returns either the taken Spacing or
     * COROUTINE_SUSPENDED. In the second case, the caller resumes when receive completes.
     */
    suspend fun takeSpacing(): Spacing = suspendCoroutineUninterceptedOrReturn { continuation ->
        val _args = arrayOf<Any?>(this, continuation)
        __dispatch(_args, 609269511, -609269508, System.identityHashCode(this))
    }

    fun addHandler(handler: BaseHandler) {
        val _args = arrayOf<Any?>(this, handler)
        __dispatch(_args, -1902234903, 1902234909, System.identityHashCode(this))
    }

    fun clearBuffers() {
        val _args = arrayOf<Any?>(this)
        __dispatch(_args, 2138114721, -2138114719, System.identityHashCode(this))
    }

    fun clearAll() {
        val _args = arrayOf<Any?>(this)
        __dispatch(_args, -1543236253, 1543236262, System.identityHashCode(this))
    }

    /**
     * Works the same way as takeSpacing, but on the handler queue.
     */
    suspend fun takeHandler(): BaseHandler = suspendCoroutineUninterceptedOrReturn { continuation ->
        val _args = arrayOf<Any?>(this, continuation)
        __dispatch(_args, -2051754615, 2051754619, System.identityHashCode(this))
    }

    val isSpacingsEmpty: Boolean
        get() {
            val _args = arrayOf<Any?>(this)
            return __dispatch(_args, -1193631142, 1193631147, System.identityHashCode(this)) as Boolean
        }

    companion object {


        // The operation is chosen by an arithmetic combination of the three codes.
        @JvmStatic
        fun __dispatch(args: Array<Any?>, a: Int, b: Int, c: Int): Any? {
            // The three codes are mixed with bitwise operations and integer weights to give one
            // case number.
            val __selectedCase = (
                    (a * -563) +
                            (b * 565) +
                            (((b.inv() or c.inv()).inv() or a.inv() or (b or c).inv()) * -564) +
                            ((c or (a.inv() or b)).inv() * 1128) +
                            (((a or b).inv() or (a.inv() or c.inv()).inv()) * 564)
                    )
            // Any case number outside 1 to 9 falls through to addSpacingImpl.
            return when (__selectedCase) {
                1 -> addSpacingsImpl(args)
                2 -> clearBuffersImpl(args)
                3 -> takeSpacingImpl(args)
                4 -> takeHandlerImpl(args)
                5 -> isSpacingsEmptyImpl(args)
                6 -> addHandlerImpl(args)
                7 -> isReadyImpl(args)
                8 -> hasHandlersImpl(args)
                9 -> clearAllImpl(args)
                else -> addSpacingImpl(args)
            }
        }


        private fun addSpacingImpl(args: Array<Any?>): Any? {
            val thiz = args[0] as TextLayoutHelper
            val hct = args[1] as Spacing
            // Wraps the one spacing in a one-element list and passes the same code pair that
            // addSpacings uses, so single and bulk adds share one offer loop.
            __dispatch(arrayOf<Any?>(thiz, listOf(hct)), 1715266742, -1715266741, System.identityHashCode(thiz))
            return null
        }

        @Suppress("UNCHECKED_CAST")
        private fun addSpacingsImpl(args: Array<Any?>): Any? {
            val thiz = args[0] as TextLayoutHelper
            val hctList = args[1] as List<Spacing>
            // Offers elements in list order, and an empty list adds nothing. The spacings queue is
            // fetched again for each element.
            hctList.forEach {
                val spacings = thiz.spacings
                spacings.offer(it)
            }
            return null
        }

        private fun clearBuffersImpl(args: Array<Any?>): Any? {
            val thiz = args[0] as TextLayoutHelper
            val spacings = thiz.spacings
            // Clears the spacings queue before the handler queue.
            spacings.clear()
            val handlers = thiz.handlers
            handlers.clear()
            return null
        }

        private fun takeSpacingImpl(args: Array<Any?>): Any? {
            val thiz = args[0] as TextLayoutHelper
            val continuation = args[1] as Continuation<*>
            val spacings = thiz.spacings
            // Runs the suspending receive with the caller's continuation. It returns the element
            // at once if one is available without suspending, and otherwise returns
            // COROUTINE_SUSPENDED.
            return (ChannelBuffer<Spacing>::receive).startCoroutineUninterceptedOrReturn(spacings, continuation as Continuation<Spacing>)
        }

        private fun takeHandlerImpl(args: Array<Any?>): Any? {
            val thiz = args[0] as TextLayoutHelper
            val continuation = args[1] as Continuation<*>
            val handlers = thiz.handlers
            return (ChannelBuffer<BaseHandler>::receive).startCoroutineUninterceptedOrReturn(handlers, continuation as Continuation<BaseHandler>)
        }

        private fun isSpacingsEmptyImpl(args: Array<Any?>): Any? {
            val thiz = args[0] as TextLayoutHelper
            val spacings = thiz.spacings
            // The result is boxed as Any? and cast back to Boolean by the isSpacingsEmpty getter.
            return spacings.isEmpty()
        }

        private fun addHandlerImpl(args: Array<Any?>): Any? {
            val thiz = args[0] as TextLayoutHelper
            val hct = args[1] as BaseHandler
            val handlers = thiz.handlers
            handlers.offer(hct)
            return null
        }

        private fun isReadyImpl(args: Array<Any?>): Any? {
            val thiz = args[0] as TextLayoutHelper
            val handlers = thiz.handlers
            // Readiness is reported as the handler queue being empty.
            return handlers.isEmpty()
        }

        private fun hasHandlersImpl(args: Array<Any?>): Any? {
            val thiz = args[0] as TextLayoutHelper
            // Passes the code pair that isReady uses and then the pair that isSpacingsEmpty uses.
            // It returns false only when both give true, and the second check is skipped when the
            // first gives false.
            if (__dispatch(arrayOf<Any?>(thiz), 148366292, -148366285, System.identityHashCode(thiz)) as Boolean) {
                if (__dispatch(arrayOf<Any?>(thiz), -1193631142, 1193631147, System.identityHashCode(thiz)) as Boolean) {
                    return false
                }
            }
            return true
        }

        private fun clearAllImpl(args: Array<Any?>): Any? {
            val thiz = args[0] as TextLayoutHelper
            val spacings = thiz.spacings
            // Calls cancel on both queues, where clearBuffersImpl calls clear.
            spacings.cancel()
            val handlers = thiz.handlers
            handlers.cancel()
            return null
        }
    }
}
