/*
 * Relays each throwable this handler receives to the callback supplied at construction, wrapped in
 * a Label. exceptionHandler packs the handler and the throwable into an array, and the static
 * dispatch unpacks them by position.
 */
package com.nordarex.tsdk.crypto

class CallbackHandler internal constructor(private val callback: (PageModel) -> Unit) : ExceptionHandlerBase() {
    override fun exceptionHandler(e: Throwable) {
        dispatch(arrayOf<Any?>(this, e), -1696843636, 1696843636, System.identityHashCode(this))
    }

    companion object {
        private var dispatchCount = 1

        private var dispatchIndex = 0

        // Forwards the throwable held in args[1] to the callback of the handler in args[0].
        @JvmStatic
        fun dispatch(args: Array<Any?>, code: Int, negatedCode: Int, hash: Int): Any? {
            val handler = args[0] as CallbackHandler
            val e = args[1] as Throwable
            handler.callback.invoke(Label(e))
            // The expression equals dispatchCount + 57, so with dispatchCount at 1 the counter is
            // 58.
            val counter = ((dispatchCount or 0x39) shl 1) - (dispatchCount xor 0x39)
            dispatchIndex = counter % 128
            counter % 2
            return null
        }
    }
}
