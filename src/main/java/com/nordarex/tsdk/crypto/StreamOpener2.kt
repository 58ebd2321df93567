package com.nordarex.tsdk.crypto

/**
 * Its default open builds a DelayedRunner bound to the given DispatcherM through the companion's
 * dispatch, which ignores its keys.
 */
interface StreamOpener2 {

    fun open(binding: DispatcherM): DelayedRunner =
        dispatch(arrayOf(this, binding), 881508636, -881508636, System.currentTimeMillis().toInt()) as DelayedRunner

    companion object Factory {

        // Rolling counters; an even step takes a throwing path
        private var stateA = 1

        private var stateB = 0

        @JvmStatic
        fun dispatch(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any? = createRunner(args)

        private fun createRunner(args: Array<Any?>): Any? {
            args[0] as StreamOpener2
            val binding = args[1] as DispatcherM
            val runner = DelayedRunner(binding)
            // stateB is never reassigned, so step is always 1. Being odd, it returns the runner.
            val step = stateB + 1
            stateA = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return runner
        }
    }
}
